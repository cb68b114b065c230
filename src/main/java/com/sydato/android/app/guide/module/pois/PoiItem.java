/*
 * Holds one POI row: fixed id, name, label, add permission and rank, plus two mutable flags.
 * checked tracks the current selection, and added tracks whether a task exists for the POI. Items
 * order by ascending rank.
 */
package com.sydato.android.app.guide.module.pois;

import com.sydato.android.app.checkable.CheckableItem;

public class PoiItem implements CheckableItem, Comparable<PoiItem> {

	private final long poiId;
	private final String poiName;
	private final String poiLabel;
	private final boolean canAddTodo;
	private boolean checked;
	private boolean added; 
	private final int rank;
	
	@Override
	public String toString() {
		return poiName + " : " + poiId;
	}
	
	public long getPoiId() {
		return poiId;
	}
	public String getPoiName() {
		return poiName;
	}
	public String getPoiLabel() {
		return poiLabel;
	}

	public boolean isCanAddTodo() {
		return canAddTodo;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public int getRank() {
        return rank;
    }

	/**
	 * checked always starts false, while added comes from the task lookup made at load time.
	 */
	public PoiItem(long poiId, String poiName, String poiLabel,boolean canAddTodo, boolean isAdded, int rank) {
		super();
		this.poiId = poiId;
		this.poiName = poiName;
		this.poiLabel = poiLabel; 
		this.canAddTodo = canAddTodo;
		this.checked = false;
		this.added = isAdded;
		this.rank = rank;
	}

    /**
     * Returns the rank difference narrowed to int. For example, rank 3 against rank 5 gives -2, so
     * lower ranks sort first.
     */
    @Override
    public int compareTo(PoiItem otherPoiItem) {
        long otherRank = otherPoiItem.getRank();
        return (int) (rank - otherRank);
    }

}
