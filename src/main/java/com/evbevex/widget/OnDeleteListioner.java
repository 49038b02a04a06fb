/*
 * Callbacks for deleting an item by position, with a deletability check and a back notification.
 */
package com.evbevex.widget;

public interface OnDeleteListioner {

    void onDelete(int position);

    boolean isCandelete(int position);

    void onBack();
}
