package com.sydato.android.app.guide.module.todo;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class TodoProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new TodoFragment();
    }
}
