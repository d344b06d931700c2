/*
 * Plain holder for the row ids added, updated and deleted during a sync, plus the ranges covered;
 * each SyncRange stores a start, an end and a unit string.
 */
package app.events.sync;

import java.util.ArrayList;
import java.util.List;

public class SyncState
{
	public List<Long>		addedIds		= new ArrayList<Long> ( );

	public List<Long>		updatedIds		= new ArrayList<Long> ( );

	public List<Long>		deletedIds		= new ArrayList<Long> ( );

	public List<SyncRange>	ranges			= new ArrayList<SyncRange> ( );

	public SyncState()
	{
	}

	public static class SyncRange
	{
		public int		start;

		public int		end;

		public String	unit;

		public SyncRange ( int start , int end , String unit )
		{
			this.start = start;
			this.end = end;
			this.unit = unit;
		}
	}
}
