/*
 * Builds the home grid. Each tool class gets one ToolBean holding its index and image, and
 * CustomToolAdapter shows them three to a row. A tap maps the tapped bean back to its Activity
 * class through that stored index.
 */
package com.talrafen.mojian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.activity.AiFaceActivity;
import com.talrafen.mojian.activity.HeiBaiActivity;
import com.talrafen.mojian.activity.MakeZhengjActivity;
import com.talrafen.mojian.activity.ManHuaActivity;
import com.talrafen.mojian.activity.Md5Activity;
import com.talrafen.mojian.activity.PinTuActivity;
import com.talrafen.mojian.activity.QushuiYinActivity;
import com.talrafen.mojian.activity.SanLianActivity;
import com.talrafen.mojian.activity.SexChangeActivity;
import com.talrafen.mojian.activity.ShiGuangActivity;
import com.talrafen.mojian.adapter.CustomToolAdapter;
import com.talrafen.mojian.bean.ToolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * First tab: one image per tool; a tap opens the tool's screen. tool_value is the index into tools.
 */
public class HomeFragment extends Fragment {

    /**
     * tools and toolImages are parallel arrays: entry i of each must describe the same tool. The
     * loop runs over tools.length and indexes toolImages with it, so a shorter toolImages throws
     * ArrayIndexOutOfBoundsException, and a mismatched order shows one tool's image but opens
     * another tool.
     */
    private Class<?>[] tools = {AiFaceActivity.class, ManHuaActivity.class, SexChangeActivity.class,
            ShiGuangActivity.class, HeiBaiActivity.class, MakeZhengjActivity.class, SanLianActivity.class,
            PinTuActivity.class, Md5Activity.class, QushuiYinActivity.class};
    private int[] toolImages = {R.mipmap.ic_tool_aiface, R.mipmap.ic_tool_manhua, R.mipmap.ic_tool_sexchange,
            R.mipmap.ic_tool_shiguang, R.mipmap.ic_tool_heibai, R.mipmap.ic_tool_zhengjian, R.mipmap.ic_tool_sanlian,
            R.mipmap.ic_tool_pintu, R.mipmap.ic_tool_md5, R.mipmap.ic_tool_qushuiyin};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        final List<ToolBean> toolList = new ArrayList<>();
        // For example, i = 6 gives a bean with value 6 and R.mipmap.ic_tool_sanlian, and tapping
        // it opens SanLianActivity.
        for (int i = 0; i < tools.length; i++) {
            ToolBean toolBean = new ToolBean();
            toolBean.setTool_value(i);
            toolBean.setTool_image(toolImages[i]);
            toolList.add(toolBean);
        }
        CustomToolAdapter adapter = new CustomToolAdapter(getActivity(), toolList);
        adapter.setOnItemClick(new CustomToolAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Uses the bean's stored index rather than the adapter position, so the right
                // class opens as long as each bean keeps the value it was built with.
                startActivity(new Intent(getActivity(), tools[toolList.get(position).getTool_value()]));
            }
        });
        RecyclerView toolListView = view.findViewById(R.id.tool_list_view);
        // Three columns: the ten tools fill three full rows and a fourth row with one cell.
        toolListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        toolListView.setAdapter(adapter);
        return view;
    }
}
