/*
 * Callbacks for a drag-and-drop gesture: picking up, dragging by coordinates or position, and
 * dropping.
 */
package com.att.digitallife.interfaces;

public interface DragNDropListener {
    boolean onDrag(float rawY, float currentY, float previousY);
    void onDrop(int[] startPt,int[] endPt);
    void onPick(int[] startPt);
    void onPick(boolean isPick);

    boolean onDrag(int position);
}
