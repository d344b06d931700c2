/*
 * Declares how a provider exposes its EventEntry collection, looks up an entry by type and
 * subtype, gives an entry's index from a cursor row, and reports a view mode and a type count;
 * each ViewMode carries the dimension resource used for the photo initial's font size.
 */
package unique.packagename.events.entry;

import android.database.Cursor;

import com.cloudphone.xwebphone.R;

import app.chat.attachment.EventEntry;

import java.util.Collection;

public interface IEntryTypeProvider {
    public enum ViewMode {
        COMMON(R.dimen.initial_font_size_big),
        IN_THREAD(R.dimen.initial_font_size_big),
        STARRED(R.dimen.initial_font_size_small);

        public int photoInitialFontSizeDimen;

        private ViewMode(int photoInitialFontSizeDimen) {
            this.photoInitialFontSizeDimen = photoInitialFontSizeDimen;
        }
    }

    Collection<EventEntry> getEntries();

    int getEntryIndex(Integer type, Integer subType, Cursor cursor);

    EventEntry getEntry(Integer type, Integer subType);

    ViewMode getViewMode();

    int getViewTypeCount();
}
