/*
 * A ListView that, when given an adapter implementing TransparentSectionAdapter, places that
 * adapter's section view over the list in the enclosing FrameLayout, full width and wrapped in
 * height. The view must already sit in a FrameLayout when setAdapter is called, and each call
 * removes the overlay added by the previous call.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.TransparentSectionAdapter;

public class SectionListView extends ListView{

    private View sectionView;

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SectionListView(Context context) {
        super(context);
        initView();
    }

    /**
     * Called from all three constructors, so the vertical fading edge is off however the view is
     * created or inflated.
     */
    protected final void initView() {
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AbsListView#setAdapter(android.widget.ListAdapter)
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        ViewParent parent = getParent();
        // Runs after super.setAdapter, so the adapter is already installed when this throws; a
        // view not yet attached has a null parent and throws too.
        if (!(parent instanceof FrameLayout)) {
            throw new IllegalStateException("Section List should have FrameLayout as parent!");
        }
        // Keeps at most one overlay in the parent across repeated setAdapter calls.
        if (sectionView != null) {
            ((FrameLayout) parent).removeView(sectionView);
        }
        if (adapter instanceof TransparentSectionAdapter) {
            sectionView = ((TransparentSectionAdapter) adapter).getTransparentSectionView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((FrameLayout) parent).addView(sectionView, params);
            // INVISIBLE hides the overlay but keeps its layout space.
            if (adapter.isEmpty()) {
                sectionView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
