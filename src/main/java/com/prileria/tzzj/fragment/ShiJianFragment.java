package com.prileria.tzzj.fragment;

import android.support.v4.app.Fragment;

/**
 * 日历页的“事件”子页
 */
public class ShiJianFragment extends Fragment {
}
