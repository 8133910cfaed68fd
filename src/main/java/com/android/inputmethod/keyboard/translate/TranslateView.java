package com.android.inputmethod.keyboard.translate;

import android.inputmethodservice.InputMethodService;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.translateball.manager.TranslateManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import viewnode.ViewNode;

/**
 * Translate panel shown by the keyboard service above the keys: a source and a target language
 * button (each opens a LanguageListAdapter list), an input box the keys type into
 * (EditTextCursorWatcher) and a translate button. The translation goes through TranslateManager
 * (translation cache first, then translateApi) and is committed to the editor the user was typing
 * in. It also supplies the language names and codes TranslateManager and the translate ball use.
 */
public class TranslateView extends LinearLayout implements EditTextCursorWatcher.CursorWatcherListener,
        LanguageListAdapter.OnLanguageSelectedListener {

    private static final String DETECT_LANGUAGE = "Detect Language";

    private final GoogleTranslator translateApi = new GoogleTranslator();
    // display name -> language code
    private final ArrayMap<String, String> languageCodeMap = new ArrayMap<>();
    // every language display name, in the order of R.array.translate_language_codes
    private final LinkedList<String> languageNames = new LinkedList<>();

    private final InputMethodService ime;
    private final EditTextCursorWatcher inputView;
    private final TextView srcLanguageView;
    private final TextView aimLanguageView;
    private final RecyclerView languageListView;
    private InputConnection inputConnection;
    private boolean pickingSource;

    public TranslateView(InputMethodService ime) {
        super(ime);
        this.ime = ime;
        setOrientation(VERTICAL);
        LayoutInflater.from(ime).inflate(R.layout.view_translate, this, true);
        for (String code : getResources().getStringArray(R.array.translate_language_codes)) {
            String name = Locale.forLanguageTag(code).getDisplayName();
            languageCodeMap.put(name, code);
            languageNames.add(name);
        }
        srcLanguageView = findViewById(R.id.translate_src_language_tv);
        aimLanguageView = findViewById(R.id.translate_aim_language_tv);
        inputView = findViewById(R.id.translate_input_et);
        languageListView = findViewById(R.id.translate_language_rv);
        languageListView.setLayoutManager(new LinearLayoutManager(ime));

        srcLanguageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageList(true);
            }
        });
        aimLanguageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageList(false);
            }
        });
        findViewById(R.id.translate_go_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                translate();
            }
        });
        inputView.setCursorWatcherListener(this);
        inputView.setActivated(true);

        TranslateManager.INSTANCE.setTranslateView(this);
        updateLanguageLabels();
    }

    public GoogleTranslator getTranslateApi() {
        return translateApi;
    }

    public ArrayMap<String, String> getLanguageCodeMap() {
        return languageCodeMap;
    }

    public LinkedList<String> getLanguageNames() {
        return languageNames;
    }

    public EditTextCursorWatcher getInputView() {
        return inputView;
    }

    /**
     * The connection the keyboard service types into while this panel is shown.
     */
    public InputConnection getInputConnection() {
        if (inputConnection == null) {
            inputConnection = inputView.onCreateInputConnection(new EditorInfo());
        }
        return inputConnection;
    }

    private void showLanguageList(boolean source) {
        pickingSource = source;
        List<String> current = source ? TranslateManager.INSTANCE.getSrcLanguages()
                : TranslateManager.INSTANCE.getAimLanguages();
        LinkedList<String> languages = new LinkedList<>(languageNames);
        // recent choices first, most recent (the active one) on top, then a line, then the rest
        languages.removeAll(current);
        languages.addAll(0, current);
        LanguageListAdapter adapter = new LanguageListAdapter(languages.toArray(new String[0]), current.size(), 0);
        adapter.setOnLanguageSelectedListener(this);
        languageListView.setAdapter(adapter);
        languageListView.setVisibility(VISIBLE);
    }

    @Override
    public void onLanguageSelected(String language) {
        if (pickingSource) {
            TranslateManager.INSTANCE.setSrcLanguage(language);
        } else {
            TranslateManager.INSTANCE.setAimLanguage(language);
        }
        languageListView.setVisibility(GONE);
        updateLanguageLabels();
    }

    private void updateLanguageLabels() {
        String src = TranslateManager.INSTANCE.getSrcLanguages().get(0);
        srcLanguageView.setText(DETECT_LANGUAGE.equals(src) ? getResources().getString(R.string.translate_detect_language) : src);
        aimLanguageView.setText(TranslateManager.INSTANCE.getAimLanguages().get(0));
    }

    /**
     * Translates the typed text and commits the result to the editor; the box is cleared then.
     */
    public void translate() {
        final String text = inputView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TranslateManager.INSTANCE.translate(getContext(), text, ViewNode.Companion.getEMPTY_NODE(),
                (node, src, result) -> {
                    onTranslated(src, result);
                    return Unit.INSTANCE;
                });
    }

    private void onTranslated(String src, String result) {
        if (result == null) {
            inputView.setError(getResources().getString(R.string.screen_translate_network_error));
            return;
        }
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(result, 1);
        }
        if (src.equals(inputView.getText().toString())) {
            inputView.setText("");
        }
    }

    /**
     * The box's selection changes are handed to the keyboard service as editor selection updates,
     * so its composing state follows the box while the panel is shown.
     */
    @Override
    public void onCursorChanged(int start1, int end1, int start2, int end2, int start3, int end3) {
        ime.onUpdateSelection(start1, end1, start2, end2, start3, end3);
    }
}
