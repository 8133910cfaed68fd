/*
 * Keeps a client-side copy of Pinyin input state and drives a bound IPinyinDecoderService through
 * it. connect binds the service, but the decoder field is filled only when the binding callback
 * runs, so decoding methods need isConnected to be true first. Typed letters enter inputBuffer
 * through addChar and moveCursorLeft. updateCandidates sends the decoder either the whole buffer
 * as bytes or a pending cursor position, and refreshFromDecoder copies back the cleaned spelling,
 * committed top candidate, display spelling and predictions. chooseCandidate and
 * selectPredictCandidate commit a choice, gated on the InputState the caller sets.
 */
package com.android.inputmethod.pinyin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.LinkedList;
import java.util.List;

/**
 * PinyinDecoderConnector, connect to PinyinDecoderService.
 */
public class PinyinDecoderConnector {

    /**
     * Set only through setState; chooseCandidate acts only in STATE_INPUT and
     * selectPredictCandidate only in STATE_PREDICT.
     */
    public enum InputState {
        STATE_IDLE,                 // Beginning
        STATE_INPUT,              // In Pinyin Input Mode
        STATE_PREDICT             // Live prediction
    }

    /**
     * Null until onServiceConnected runs and again after disconnect; each method that calls into
     * it throws NullPointerException while it is null.
     */
    private IPinyinDecoderService decoder;
    private ServiceConnection connection;
    private static final char[] DELIMITERS = new char[] {  };
    private InputState state = InputState.STATE_IDLE;//when input,the state will be InputState.STATE_INPUT;not input will be InputState.STATE_IDLE;

    //the inputed stringbuilder
    public StringBuilder inputBuffer = new StringBuilder();

    /**
     * Holds up to 38 input characters plus one terminating zero byte, matching the limit in
     * isFull.
     */
    private byte[] byteBuffer = new byte[39];

    private int decodedLength = 0;
    /**
     * Syllable layout from getSyllableStarts: refreshFromDecoder compares entry 0 with
     * committedLength and uses later entries as start indexes into inputBuffer.
     */
    private int[] segmentOffsets;

    /**
     * Fixed text followed by the still-unfixed raw letters; isSpellingComplete compares its length
     * with committedLength.
     */
    private String fullSpelling = "";
    public String spellingText = "";
    public int spellingLength = 0;

    //Top candidate from the decoder
    public String committedText = "";

    /**
     * How many leading characters of committedText are fixed, from getFixedLength or the whole
     * text when a choice is committed here.
     */
    private int committedLength = 0;

    // The index of the cursor (in editing mode) in the input buffer.
    private int cursorPos = 0;

    //the local recommended words
    public List<String> candidates = new LinkedList<String>();

    /**
     * Cursor position waiting to be decoded; -1 means decode the whole buffer, and
     * updateCandidates puts it back to -1 after use.
     */
    private int pendingCursor = -1;

    // PREDICT_MARK while special input candidates are shown, else 0.
    private int choiceState = 0;
    private static int PREDICT_MARK = 1;

    /**
     * Binds only when no decoder is held; binding is asynchronous, so decoder stays null until the
     * callback below delivers the proxy.
     */
    public void connect(Context context){
        if(decoder == null){
            Intent intent = new Intent();
            intent.setClass(context, PinyinDecoderService.class);
            connection = new ServiceConnection(){
                @Override
                public void onServiceConnected(
                        ComponentName componentname, IBinder ibinder) {
                    decoder = IPinyinDecoderService.PinyinDecoderServiceStub
                            .asInterface(ibinder);
                }

                // Leaves decoder set, so isConnected keeps returning true after this callback
                // until disconnect is called.
                @Override
                public void onServiceDisconnected(ComponentName componentname) {
                }
            };

            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Guarded on connection so a second call does nothing; clearing both fields lets connect bind
     * again.
     */
    public void disconnect(Context context){
        if(connection != null){
            context.unbindService(connection);
            connection = null;
            decoder = null;
        }
    }

    public InputState getState() {
        return state;
    }

    public void setState(InputState state) {
        this.state = state;
    }

    /**
     * Each char is narrowed to its low 8 bits; more than 38 characters makes the zero write throw
     * ArrayIndexOutOfBoundsException. For "ni" the buffer starts 'n', 'i', 0.
     */
    private byte[] getInputBytes() {
        for (int i = 0; i < inputBuffer.length(); i++)
            byteBuffer[i] = (byte) inputBuffer.charAt(i);
        byteBuffer[inputBuffer.length()] = 0;
        return byteBuffer;
    }

    /**
     * Reset the decoder.
     */
    public void reset() {
        // Clears only the local copy; the service's decoding state is not reset here, unlike
        // addChar with reset set.
        inputBuffer.delete(0, inputBuffer.length());
        decodedLength = 0;
        cursorPos = 0;

        committedText = "";
        committedLength = 0;
        fullSpelling = "";
        spellingText = "";
        spellingLength = 0;

        candidates.clear();
    }

    /**
     * Test whether user can input more characters.
     *
     * @return Return true if user can input more characters.
     */
    public boolean isFull() {
        // 38 leaves one slot of the 39-byte buffer for the zero terminator written by
        // getInputBytes.
        return inputBuffer.length() >= 38;
    }

    /**
     * Insert a character at the cursor position of the input string.
     *
     * @param reset If it is necessary, clear the old input before adding a
     *              character.
     */
    public void addChar(char ch, boolean reset) {
        if (reset) {
            inputBuffer.delete(0, inputBuffer.length());
            decodedLength = 0;
            cursorPos = 0;
            try {
                // Clears the service's state too so the next decode starts fresh; a
                // RemoteException is only logged.
                decoder.resetState();
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }
        // Nothing here checks isFull; inserting past 38 characters makes the next getInputBytes
        // call run past its buffer.
        inputBuffer.insert(cursorPos, ch);
        cursorPos++;
    }

    /**
     * Move the cursor left.
     *
     * @return true if the cursor is now at the start of the input.
     */
    public boolean moveCursorLeft() {
        // Clamps at 0, so repeated calls at the start keep returning true; the position waits in
        // pendingCursor for the next updateCandidates.
        cursorPos--;
        if (cursorPos < 0)
            cursorPos = 0;

        pendingCursor = cursorPos;

        return (pendingCursor == 0);
    }

    /**
     * Get the top candidate: the committed part followed by the first
     * candidate in the list.
     *
     * @return Return the top candidate.
     */
    public String getTopCandidate() {
        // Needs at least one candidate or get(0) throws; committedLength must not exceed
        // committedText's length.
        return committedText.substring(0, committedLength) + candidates.get(0);
    }

    /**
     * Whether the full spelling is entirely committed.
     */
    private boolean isSpellingComplete() {
        return fullSpelling.length() == committedLength;
    }

    /**
     * Whether the spelling is complete and no special input is shown.
     */
    public boolean isComplete() {
        return (isSpellingComplete() && choiceState == 0);
    }

    /**
     * Decode the current input (or the pending cursor position) and rebuild
     * the candidate list.
     */
    public void updateCandidates() {
        candidates.clear();
        try {
            if (inputBuffer.length() == 0)
                return;
            int candidateCount = 0;
            // A pending cursor takes priority: the decoder re-decodes from that position instead
            // of the full byte string, and the mark is consumed once.
            if (pendingCursor < 0) {
                candidateCount = decoder.decodeBytes(getInputBytes(), inputBuffer.length());
            } else {
                candidateCount = decoder.decodeWithFlags(pendingCursor, false, true);
                pendingCursor = -1;
            }
            refreshFromDecoder(candidateCount);
        } catch (RemoteException e){
            e.printStackTrace();
        }

    }

    public void chooseCandidate(int id) {
        if (InputState.STATE_INPUT != state)
            return;

        if (id < 0 || id >= candidates.size())
            return;

        // Special input candidates are taken directly.
        if (choiceState == PREDICT_MARK) {
            committedText = candidates.get(id);
            committedLength = committedText.length();
            choiceState = 0;
            return;
        }

        candidates.clear();

        try {
            // The decoder fixes the chosen candidate and returns the new candidate count, which
            // refreshFromDecoder uses to rebuild state.
            int candidateCount = decoder.chooseCandidate(id);
            refreshFromDecoder(candidateCount);
        } catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public void selectPredictCandidate(int id) {
        if (InputState.STATE_PREDICT != state)
            return;

        if (id < 0 || id >= candidates.size())
            return;

        // The list shrinks to the chosen item, and setting fullSpelling to the committed text
        // makes isSpellingComplete true.
        String result = candidates.get(id);
        candidates.clear();
        candidates.add(result);
        committedText = result;
        committedLength = committedText.length();
        fullSpelling = committedText;
    }

    private void refreshFromDecoder(int candidateCount) {
        try {
            segmentOffsets = decoder.getSyllableStarts();
            String cleanedtext = decoder.getSpellingString(false);
            // The decoder's cleaned spelling replaces the raw buffer, so its length may change and
            // the cursor is clamped to it below.
            inputBuffer.replace(0, inputBuffer.length(), cleanedtext);
            decodedLength = decoder.getSpellingCount(true);
            committedText = decoder.getCandidateAt(0);
            committedLength = decoder.getFixedLength();
            if (cursorPos > inputBuffer.length())
                cursorPos = inputBuffer.length();

            // A special input fills the list itself and skips the spelling and prediction steps.
            if(handleSpecialInput())
                return ;
            // With no top candidate for a non-empty input, step the cursor back and decode again.
            if (!committedText.isEmpty() || this.inputBuffer.length() <= 0) {
                // When the committed length equals entry 0 everything is fixed and no display
                // spelling remains.
                if (committedLength == segmentOffsets[0]) {
                    fullSpelling = committedText;
                    this.spellingText = "";
                    this.spellingLength = 0;
                } else {
                    // Otherwise the display spelling is the fixed part then the unfixed syllables
                    // joined by apostrophes. Example: inputBuffer "nihao", committedLength 0,
                    // offsets {2, 0, 2}: fullSpelling is "nihao", the loop runs for i = 1 adding
                    // "ni'", and the tail from index 2 adds "hao", giving "ni'hao".
                    fullSpelling = committedText.substring(0, committedLength) + inputBuffer.substring(segmentOffsets[committedLength + 1]);
                    StringBuilder sbSpelling = new StringBuilder(committedText.substring(0, committedLength));
                    for (int i = committedLength + 1; i <= segmentOffsets.length - 2; i++) {
                        sbSpelling.append(inputBuffer.substring(segmentOffsets[i], segmentOffsets[i + 1]));
                        // Skips the apostrophe when the syllable already ends with one, so typed
                        // apostrophes are not doubled.
                        if (!"'".equals(sbSpelling.substring(sbSpelling.length() - 1))) {
                            sbSpelling.append('\'');
                        }
                    }
                    sbSpelling.append(inputBuffer.substring(segmentOffsets[segmentOffsets.length - 1]));
                    this.spellingText = sbSpelling.toString();
                    this.spellingLength = spellingText.length();
                }
                if (!isSpellingComplete()) {
                    // Predictions are fetched only while part of the spelling is unfixed, starting
                    // after the committedLength fixed characters.
                    candidates.addAll(decoder.getPredictions(0, candidateCount, committedLength));
                }
                choiceState = 0;
            } else {
                // updateCandidates clears the list and, because moveCursorLeft set pendingCursor,
                // decodes from the new position and re-enters this method.
                this.moveCursorLeft();
                updateCandidates();
            }
        } catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public void loadCandidatesForInput(String input) {
        //when user input more than 4 letter , we only send last 4 letter match
        this.candidates.clear();
        try {
            // Example: "zhongguo" sends "gguo"; the returned page is then capped at ten entries.
            String match = input.length() > 4 ? input.substring(input.length() - 4) : input;
            int sendNum = decoder.lookupPinyin(match);
            // This local list shadows the field; only its first ten items are copied into it.
            List<String> candidates = decoder.getCandidatesPage(0, sendNum);
            if (candidates.size() > 10) {
                candidates = candidates.subList(0, 10);
            }
            this.candidates.addAll(candidates);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * 处理特殊输入
     *
     * @return 当前是特殊输入，则返回true，否则false
     */
    private boolean handleSpecialInput() {
        boolean isSpecial;
        if (isSpecial = containsAt(inputBuffer.toString(),0, new char[]{} )){
            candidates.add("");
            candidates.add("");
            committedText = "";
            fullSpelling = "";
        }else if(isSpecial = containsAt(inputBuffer.toString(), 0, new char[]{})){
            candidates.add("");
            candidates.add("");
            committedText = "";
            fullSpelling = "";
        }else if (isSpecial = containsAt(inputBuffer.toString(), 0, new char[]{})){
            candidates.add("");
            candidates.add("");
            committedText = "";
            fullSpelling = "";
        }

        // When a special case matched, the raw buffer becomes the display spelling and choiceState
        // is set, so chooseCandidate commits the next pick directly.
        if (isSpecial) {
            committedLength = committedText.length();
            spellingText = inputBuffer.toString();
            spellingLength = spellingText.length();
            choiceState = PREDICT_MARK;
        }
        return isSpecial;
    }

    /**
     * Whether the full spelling starts with a delimiter.
     */
    public boolean startsWithDelimiter() {
        // An empty spelling has no first character, so it returns false before the lookup.
        if (fullSpelling.length() == 0)
            return false;
        for (char ch : DELIMITERS) {
            if (fullSpelling.charAt(0) == ch)
                return true;
        }
        return false;
    }

    /**
     * Only the character at offset is compared; an empty source returns false, and offset must lie
     * inside source or charAt throws.
     */
    private boolean containsAt(String source, int offset, char[] chars) {
        if (source.length() == 0)
            return false;
        for (char ch : chars) {
            if (source.charAt(offset) == ch) {
                return true;
            }
        }
        return false;
    }

    public boolean isConnected(){
        return decoder != null;
    }
}
