/*
 * Reports a tapped item together with its position in the list.
 */
package com.fenlatro.hochat.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
