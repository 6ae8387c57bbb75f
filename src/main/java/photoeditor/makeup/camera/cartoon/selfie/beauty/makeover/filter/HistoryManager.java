package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.util.ArrayList;
import java.util.Iterator;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;

import timber.log.Timber;

/**
 * Undo/redo list of edit snapshots. currentPos is the index of the entry on screen and stays in
 * [0, size-1] while the list is non-empty. Bitmaps passed to add are stored by reference
 * and freed by recycle(), so callers must not recycle them while their entry is listed.
 */
public class HistoryManager {

    private ArrayList<HistoryEntry> history;
    private int currentPos = 0;

    public HistoryManager() {
        history = new ArrayList<HistoryEntry>();
    }

    public class HistoryEntry {
        public Bitmap sourceBitmap;
        public Bitmap resultBitmap;
        public FaceInfo[] faces;
        public int faceCount;
        public int selectedFace;
        public int rotation;
        public boolean flipped;
        public Rect region;
        public EditorTool toolType;

        /**
         * Faces and rect are copied, so later changes to the caller's objects do not alter this
         * snapshot. The bitmaps are kept by reference. faceCount must not exceed faceInfo.length.
         */
        HistoryEntry(
                Bitmap srcBitmap, Bitmap ret, FaceInfo[] faceInfo,
                int faceCount, int selectedFace, int rotation, boolean flipped, Rect rect, EditorTool tool) {
            sourceBitmap = srcBitmap;
            resultBitmap = ret;
            // With a faceCount of 0 or less, faces stays null and the loop below does nothing.
            if (faceCount >= 1) {
                this.faces = new FaceInfo[faceCount];
            }
            for (int index = 0; index < faceCount; ++index) {
                // A null slot still gets an empty FaceInfo, so faces never holds null elements.
                this.faces[index] = new FaceInfo();
                if (faceInfo[index] != null) {
                    this.faces[index].copyFrom(faceInfo[index]);
                }
            }
            this.faceCount = faceCount;
            this.selectedFace = selectedFace;
            this.rotation = rotation;
            this.flipped = flipped;
            if (rect == null) {
                region = null;
            } else {
                region = new Rect(rect.left, rect.top, rect.right, rect.bottom);
            }
            toolType = tool;
        }

        /**
         * Frees both bitmaps and drops the face snapshots. After this the entry holds no images
         * and should also be removed from history.
         */
        public void recycle() {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (resultBitmap != null) {
                if (!resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                resultBitmap = null;
            }
            for (int index = 0; index < faceCount; ++index) {
                faces[index] = null;
            }
            faces = null;
        }
    }

    /**
     * Returns null when history is empty.
     */
    public HistoryEntry getCurrentElement() {
        if ((this.history == null) || (this.history.size() == 0)) {
            return null;
        }
        return this.history.get(this.currentPos);
    }

    /**
     * Returns -1 for an empty history, not a valid index.
     */
    public int getCurrentPos() {
        if ((this.history == null) || (this.history.size() == 0)) {
            return -1;
        }
        return this.currentPos;
    }

    public int size() {
        return this.history.size();
    }

    /**
     * Redo moves one step forward. At the last entry it returns null and leaves currentPos
     * unchanged.
     */
    public HistoryEntry redo() {
        Timber.d("before ++: currentPos of history is %s", this.currentPos);
        if (this.currentPos >= this.history.size() - 1) {
            Timber.d("currentPos of history is >= %s", this.history.size() - 1);
            return null;
        }
        ++(this.currentPos);
        Timber.w("HistoryTest getNextElement, toolType: " + this.history.get(this.currentPos).toolType + " currentPos: " + this.currentPos);
        return this.history.get(this.currentPos);
    }

    /**
     * Undo moves one step back. At index 0 it returns null without moving.
     */
    public HistoryEntry undo() {
        Timber.d("before --: currentPos of history is %s", this.currentPos);
        if (this.currentPos == 0) {
            Timber.d("currentPos of history is 0");
            return null;
        }
        --(this.currentPos);
        Timber.w("HistoryTest getPrevElement, toolType: " + this.history.get(this.currentPos).toolType + " currentPos: " + this.currentPos);
        // Stepping back onto an entry with no tool discards every tool entry and recycles it, so
        // only toolless entries remain.
        HistoryEntry reached = history.get(this.currentPos);
        if (history.get(this.currentPos).toolType == null) {
            Iterator<HistoryEntry> iterator = this.history.iterator();
            while (iterator.hasNext()) {
                HistoryEntry hiEntry = iterator.next();
                if (hiEntry.toolType != null) {
                    hiEntry.recycle();
                    iterator.remove();
                }
            }
        }
        // The removals can move the entry just reached to a lower index. It has no tool, so it
        // stays listed. For example, [none, A, none, none] at 3 steps to 2. A is removed, leaving
        // [none, none, none], and currentPos becomes 1.
        this.currentPos = this.history.indexOf(reached);
        return this.history.get(this.currentPos);
    }

    /**
     * Returns null past the end. A negative position still throws.
     */
    public HistoryEntry getElementAt(int position) {
        if (position >= this.history.size()) {
            return null;
        }
        return this.history.get(position);
    }

    /**
     * The answer comes from FaceEditState's face count, not from the history entries.
     */
    public boolean canChangeFace() {
        return FaceEditState.getInstance().getFaceCount() > 1;
    }

    public boolean canRedo() {
        if (this.history.size() > this.currentPos + 1) {
            return true;
        }
        return false;
    }

    public boolean canUndo() {
        if ((this.currentPos > 0) && (this.history.size() > 1)) {
            return true;
        }
        return false;
    }

    /**
     * Like redo, but currentPos does not move.
     */
    public HistoryEntry peekRedo() {
        if (this.currentPos + 1 > this.history.size() - 1)
            return null;
        else
            return this.history.get(this.currentPos + 1);
    }


    /**
     * Stores a new snapshot after currentPos and makes it current. Returns false, and stores
     * nothing, when the snapshot is rejected.
     */
    public boolean add(Bitmap original, Bitmap result,
            FaceInfo[] faces, int faceCount, int selectedFace, int rotation, boolean flipped, Rect rect,
            EditorTool toolType) {
        // A toolless entry is accepted only if the current entry, which it follows once the redo
        // tail is dropped, has a source bitmap. If that entry is also toolless, its bitmap must
        // differ. This prevents duplicate toolless snapshots.
        if ((toolType == null) && (!history.isEmpty())) {
            HistoryEntry lastRec = this.history.get(this.currentPos);
            Bitmap lastOriginal;
            if (lastRec == null || (lastOriginal = lastRec.sourceBitmap) == null)
                return false;

            if (lastRec.toolType == null && BitmapUtils.isSameBitmap(original, lastOriginal)) {
                return false;
            }
        }
        // Clearing this subList view removes the redo tail from history itself, after its entries
        // are recycled. Math.min keeps the start index within the list.
        java.util.List<HistoryEntry> tmp = this.history.subList(Math.min(this.currentPos + 1, this.history.size()), this.history.size());
        for (HistoryEntry hiEntry : tmp) {
            hiEntry.recycle();
        }
        tmp.clear();
        // drop entries made with a different tool
        if (toolType != null) {
            Iterator<HistoryEntry> iterator = history.iterator();
            while (iterator.hasNext()) {
                HistoryEntry hiEntry = iterator.next();
                if (hiEntry.toolType != null && hiEntry.toolType != toolType) {
                    hiEntry.recycle();
                    iterator.remove();
                }
            }
        }
        // Above 10 entries, the oldest tool entries are trimmed first, then index 1 is dropped,
        // keeping index 0. For example, with 11 tool entries the loop below runs 0 times and index
        // 1 is recycled, leaving 10. The new entry makes 11.
        if (this.history.size() > 10) {
            // count the entries that belong to a tool
            int toolEntryCount = 0;
            for (HistoryEntry temp : history) {
                if (temp.toolType != null) {
                    toolEntryCount++;
                }
            }
            // Runs toolEntryCount - 11 times. Each pass recycles and removes the first tool
            // entry and breaks, so history is never modified mid-iteration.
            for (int i = 1; i < toolEntryCount - 10; i++) {
                for (HistoryEntry temp : history) {
                    if (temp.toolType != null) {
                        temp.recycle();
                        history.remove(temp);
                        break;
                    }
                }
            }
            // Index 0 is never dropped here, so the first snapshot survives trimming.
            if (history.size() > 10) {
                history.get(1).recycle();
                history.remove(1);
            }
        }
        // The new entry's index is the size before add.
        this.currentPos = this.history.size();
        this.history.add(new HistoryEntry(original, result,
                faces, faceCount, selectedFace, rotation, flipped, rect, toolType));

        Timber.w("HistoryTest addElement, toolType: " +
                toolType + " currentPos: " + this.currentPos);
        return true;
    }

    /**
     * Recycles every entry and empties history. Entries fetched earlier are left with null or
     * recycled bitmaps. System.gc() is only a request.
     */
    public void clear() {
        this.currentPos = 0;
        // recycle all the resources
        for (HistoryEntry hiEntry : history) {
            hiEntry.recycle();
        }
        this.history.clear();
        System.gc();
    }
}
