/*
 * Per-list state for attachment rows. It keeps the latest progress per event id, with each report
 * replacing the earlier one. It also keeps a set of marked ids that setMarked toggles and isMarked
 * queries.
 */
package app.chat.attachment;

import java.util.HashMap;
import java.util.HashSet;

import app.cache.store.ProgressCallback;
import unique.packagename.attachement.Progress;

public class MessageState implements ProgressCallback
{
  public HashMap<Long, Progress> progressById = new HashMap<>();

  public HashSet<Long> markedIds = new HashSet<>();

  @Override
  public void onProgress(Progress progress)
  {
    progressById.put(progress.eventId, progress);
  }

  @Override
  public void destroy()
  {

  }

  public boolean isMarked(long id)
  {
    return markedIds.contains(id);
  }

  public void setMarked(long id, boolean mark)
  {
    if (mark)
    {
      markedIds.add(id);
    }
    else
    {
      markedIds.remove(id);
    }

  }
}
