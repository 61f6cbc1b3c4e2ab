/*
 * A ListView subclass whose one addition is an item-click listener type that receives this view as
 * its parent. setOnItemClickListener adapts that listener to the platform's own listener.
 */
package cn.cytara.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Base of XListView: a list whose item clicks reach a PLA_AdapterView.OnItemClickListener, with
 * the position counted over the header views too.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null clears the platform listener. Otherwise each platform click is forwarded with its
     * position and id unchanged, so in a list with one header the first adapter item arrives at
     * position 1.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(PLA_AdapterView.this, view, position, id);
            }
        });
    }
}
