/* Stand-in for the platform's IProgressChangeView: a view that shows a task's progress. */
package com.szboanda.android.platform.http.impl;

public interface IProgressChangeView {
}
