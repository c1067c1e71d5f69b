/*
 * Single callback delivering a selected integer, passed as timeSelected.
 */
package com.wj.interfac;

public interface IntSelectListener {
    void onIntSelected(int timeSelected);
}
