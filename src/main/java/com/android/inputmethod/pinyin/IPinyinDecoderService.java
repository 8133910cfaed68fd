package com.android.inputmethod.pinyin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The pinyin decoding engine as PinyinDecoderConnector talks to it through PinyinDecoderService.
 * A spelling is decoded into syllables and candidates; choosing a candidate fixes the syllables
 * it covers, and the next candidates are for the rest.
 */
public interface IPinyinDecoderService extends IInterface {

    /** Forgets the spelling, the fixed part and the candidates. */
    void resetState() throws RemoteException;

    /** Decodes the first pyLen bytes of pyBuf; returns the number of candidates. */
    int decodeBytes(byte[] pyBuf, int pyLen) throws RemoteException;

    /**
     * Deletes the spelling character (or syllable, when isPosInSpellingId) at pos and decodes
     * again; clearFixed un-fixes the chosen part when the deletion reaches into it. Returns the
     * number of candidates.
     */
    int decodeWithFlags(int pos, boolean isPosInSpellingId, boolean clearFixed) throws RemoteException;

    /** Chooses candidate choiceId, fixing the syllables it covers; returns the new number of candidates. */
    int chooseCandidate(int choiceId) throws RemoteException;

    /**
     * Syllable starts: [0] is the number of syllables n, [1..n] the start of each syllable in the
     * spelling, [n + 1] the end of the decoded part.
     */
    int[] getSyllableStarts() throws RemoteException;

    /** The spelling (decoded: only the decoded part). */
    String getSpellingString(boolean decoded) throws RemoteException;

    /** Length of the spelling (decoded: of the decoded part). */
    int getSpellingCount(boolean decoded) throws RemoteException;

    /** Candidate choiceId; candidate 0 is the whole sentence, fixed part included. */
    String getCandidateAt(int choiceId) throws RemoteException;

    /** Number of characters fixed by choices so far. */
    int getFixedLength() throws RemoteException;

    /** num candidates from start; the first sentFixedLen characters of candidate 0 are left out. */
    List<String> getPredictions(int start, int num, int sentFixedLen) throws RemoteException;

    /** Looks up the words that may follow the committed text history; returns their number. */
    int lookupPinyin(String history) throws RemoteException;

    /** num of the words found by lookupPinyin, from start. */
    List<String> getCandidatesPage(int start, int num) throws RemoteException;

    /**
     * Base of the service's binder. The service runs in the app's own process, so asInterface
     * hands back the service object itself.
     */
    abstract class PinyinDecoderServiceStub extends Binder implements IPinyinDecoderService {
        private static final String DESCRIPTOR = "com.android.inputmethod.pinyin.IPinyinDecoderService";

        public PinyinDecoderServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPinyinDecoderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPinyinDecoderService ? (IPinyinDecoderService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
