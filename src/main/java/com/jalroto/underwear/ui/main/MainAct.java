package com.jalroto.underwear.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.me.MeFrag;
import com.jalroto.underwear.view.NavButton;

/**
 * 主界面：底部栏切换各页，页面只创建一次，之后显示或隐藏
 */
public class MainAct extends BaseAct implements View.OnClickListener {

    private NavButton current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        NavButton find = initNav(R.id.nav_find, "发现", FindFrag.class);
        initNav(R.id.nav_me, "我的", MeFrag.class);
        select(find);
    }

    private NavButton initNav(int id, String title, Class<?> clx) {
        NavButton button = (NavButton) findViewById(id);
        button.init(title, R.drawable.tab_select, R.drawable.tab_default, clx);
        button.setOnClickListener(this);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    @Override
    public void onClick(View v) {
        select((NavButton) v);
    }

    private void select(NavButton button) {
        if (button == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            current.setSelected(false);
            ft.hide(current.getFragment());
        }
        if (button.getFragment() == null) {
            Fragment fragment = Fragment.instantiate(this, button.getClx().getName());
            button.setFragment(fragment);
            ft.add(R.id.contentFl, fragment, button.getTag());
        } else {
            ft.show(button.getFragment());
        }
        ft.commit();
        button.setSelected(true);
        current = button;
    }
}
