package com.prileria.tzzj.fragment;

import android.support.v4.app.Fragment;

/**
 * 日历页的“日历”子页
 */
public class CalendarHomeFragment extends Fragment {
}
