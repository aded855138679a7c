/*
 * Inflates the "mine" tab and sends each of its three rows to its screen. One onClick handles all
 * three, telling them apart by view id.
 */
package com.talrafen.mojian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrafen.mojian.R;
import com.talrafen.mojian.activity.LoginActivity;
import com.talrafen.mojian.activity.MyInfoActivity;
import com.talrafen.mojian.activity.VipActivity;

/**
 * Second tab: rows to login, membership and the user's info.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The fragment itself is the listener for all three rows, so onClick must handle every id
        // registered here.
        view.findViewById(R.id.mine_login_tv).setOnClickListener(this);
        view.findViewById(R.id.mine_vip_tv).setOnClickListener(this);
        view.findViewById(R.id.mine_info_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_login_tv:
                // type 1: LoginActivity finishes back here instead of opening MainActivity again.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Put as an int extra, not a String.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.mine_vip_tv:
                startActivity(new Intent(getActivity(), VipActivity.class));
                break;
            case R.id.mine_info_tv:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                // There is no default case, so a click from any other view does nothing.
                break;
        }
    }
}
