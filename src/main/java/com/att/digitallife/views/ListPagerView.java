/*
 * Lays out the items of a ListPagerDataAdapter as ViewPager pages, each a vertical LinearLayout of
 * capacityPerPage equally weighted FrameLayout cells. The view registers itself as the data
 * adapter's observer. On each onDataChanged it first grows or shrinks the page list held by the
 * inner AutoPagerAdapter when the page count no longer fits the item count. It then walks every
 * cell in order, binding item indexes across pages. All cell views share one click listener, which
 * finds the clicked cell and reports its item position to OnPageItemClickListener.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ListPagerView extends ViewPager implements ListPagerDataSetObserver
{

    private AutoPagerAdapter autoPagerAdapter;
    private ListPagerDataAdapter listPagerDataAdapter;
    /**
     * When true, a click keeps scanning every cell and deselects each cell view except the clicked
     * one; when false the scan stops at the first match.
     */
    private boolean shouldSelectClickedItem = false;



    public ListPagerView(Context context)
    {
        super(context);
        init();
    }

    public ListPagerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // The inner adapter is installed at construction with no pages; pages are only added once
        // onDataChanged runs.
        autoPagerAdapter = new AutoPagerAdapter();
        setAdapter(autoPagerAdapter);

    }

    private OnPageItemClickListener onPageItemClickListener;

    public void setOnPageItemClickListener(OnPageItemClickListener listener)
    {
        onPageItemClickListener = listener;
    }

    public void shouldSelectClickedItem(boolean flag){
        shouldSelectClickedItem = flag;

    }

    /**
     * The clicked view is matched by walking every page and cell, and its position is the current
     * page times the capacity plus the cell index. For example, with capacity 3, current page 2
     * and cell 1, the position is 2 * 3 + 1 = 7. The clicked view's own selected state is not
     * changed here.
     */
    private final View.OnClickListener onCellClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (onPageItemClickListener == null) return;



            int capacityPerPage = listPagerDataAdapter.getCapacityPerPage();
            int currentPageIndex = getCurrentItem();

            List<ViewGroup> pageViews = autoPagerAdapter.getPagerViews();
            for (int i = 0; i < pageViews.size(); i++)
            {
                ViewGroup page = pageViews.get(i);
                final int count = page.getChildCount();
                for (int j = 0; j < count; j++)
                {
                    ViewGroup cell = (ViewGroup)page.getChildAt(j);

                    if (cell.getChildCount() > 0)
                    {
                        View cellChild = cell.getChildAt(0);

                        if (cellChild.equals(view))
                        {
                            onPageItemClickListener.onItemClick(listPagerDataAdapter, currentPageIndex * capacityPerPage + j);
                            if(!shouldSelectClickedItem){
                                return;
                            }

                        }else{
                            // Only other cells are deselected; the clicked cell is left as it is.
                            if(shouldSelectClickedItem){
                                cellChild.setSelected(false);
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * Moves the observer registration from the old data adapter to the new one. This method does
     * not rebuild or bind pages itself; that happens only through onDataChanged.
     */
    public void setAdapter(ListPagerDataAdapter adapter)
    {
        if (listPagerDataAdapter != null)
        {
            listPagerDataAdapter.unregisterDataSetObserver(this);
        }

        this.listPagerDataAdapter = adapter;

        if (listPagerDataAdapter != null)
        {
            listPagerDataAdapter.registerDataSetObserver(this);
        }
    }

    private boolean shouldReinitializePages()
    {
        return getAdapter().getCount() != getRequiredPageCount(listPagerDataAdapter.getCount());
    }

    /**
     * Ceiling division with a floor of one page. With 0 items the result is 1 page; with 7 items
     * and capacity 3 it is 7 / 3 = 2, plus 1 for the remainder, giving 3. capacityPerPage must be
     * positive or the division throws.
     */
    private int getRequiredPageCount(int itemsCount)
    {
        int capacityPerPage = listPagerDataAdapter.getCapacityPerPage();

        if (itemsCount < 1)
        {
            itemsCount = 1;
        }

        int requiredPages = itemsCount / capacityPerPage;

        if(itemsCount % capacityPerPage > 0)
        {
            requiredPages += 1;
        }

        return requiredPages;
    }

    private void initializePages()
    {
        if (autoPagerAdapter != null)
        {
            List<ViewGroup> pagerViews = autoPagerAdapter.getPagerViews();
            // The adapter's own list is changed in place and then handed back to setPages.
            int pagesToAdd = getRequiredPageCount(listPagerDataAdapter.getCount()) - autoPagerAdapter.getCount();

            if (pagesToAdd < 0) // minus value means, that we need to remove empty pages
            {
                while (pagesToAdd < 0)
                {
                    // Pages are removed from the end, so surviving pages keep their cells and
                    // bound views.
                    pagerViews.remove(autoPagerAdapter.getCount() - 1);
                    pagesToAdd++;
                }
            }
            else if (pagesToAdd > 0) // positive value means, that we need to add new pager views
            {
                for (int i = 0; i < pagesToAdd; i++)
                {
                    pagerViews.add(createPage());
                }
            }

            autoPagerAdapter.setPages(pagerViews);
            // Assigning the adapter again makes ViewPager drop its current page views and
            // instantiate them again for the new count.
            setAdapter(autoPagerAdapter);
        }
    }

    private LinearLayout createPage()
    {
        int capacityPerPage = listPagerDataAdapter.getCapacityPerPage();

        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < capacityPerPage; i++)
        {
            page.addView(createCellLayout());
        }

        return page;
    }

    private FrameLayout createCellLayout()
    {
        FrameLayout cellLayout = new FrameLayout(getContext());
        // A weight of 1 with MATCH_PARENT gives each cell an equal share of the page height.
        cellLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

        return cellLayout;
    }

    /**
     * dataIndex runs continuously across pages. With capacity 3 and 7 items on 3 pages, the last
     * page binds item 6 in cell 0 and empties cells 1 and 2.
     */
    private void bindData()
    {
        int listCount = listPagerDataAdapter.getCount();
        int dataIndex = 0;
        int capacityPerPage = listPagerDataAdapter.getCapacityPerPage();

        for (ViewGroup pageView : autoPagerAdapter.getPagerViews())
        {
            for (int i = 0; i < capacityPerPage; i++)
            {
                ViewGroup cellContainer = (ViewGroup)pageView.getChildAt(i);

                // Cells past the last item are emptied. If they are filled later, a new view is
                // created and gets the click listener again.
                if (dataIndex > listCount - 1)
                {
                    cellContainer.removeAllViews();
                }
                else
                {
                    View cellView;

                    // A cell view is created once per cell and reused on later binds, so the click
                    // listener is only attached at creation.
                    if (cellContainer.getChildCount() == 0)
                    {
                        cellView = listPagerDataAdapter.createView(getContext(), pageView);
                        cellContainer.addView(cellView);
                        cellView.setOnClickListener(onCellClickListener);
                    }
                    else
                    {
                        cellView = cellContainer.getChildAt(0);
                    }

                    listPagerDataAdapter.bindView(cellView, dataIndex);
                    dataIndex++;
                }
            }
        }
    }

    @Override
    public void onDataChanged()
    {
        // Pages are rebuilt only when the count differs; data is rebound either way.
        if (shouldReinitializePages())
        {
            initializePages();
            bindData();
        }
        else
        {
            bindData();
        }
    }

    /**
     * Clears the selected state of the view in every non-empty cell on all pages.
     */
    public void resetSelection(){
        List<ViewGroup> pageViews = autoPagerAdapter.getPagerViews();
        for (int i = 0; i < pageViews.size(); i++)
        {
            ViewGroup page = pageViews.get(i);
            final int count = page.getChildCount();
            for (int j = 0; j < count; j++)
            {
                ViewGroup cell = (ViewGroup)page.getChildAt(j);

                if (cell.getChildCount() > 0)
                {
                    View cellChild = cell.getChildAt(0);
                    cellChild.setSelected(false);
                }
            }
        }
    }

    /**
     * Serves pre-built page views. instantiateItem adds the stored view at that position to the
     * container, destroyItem removes it, and views are matched to items by identity. A null page
     * list counts as zero pages.
     */
    private class AutoPagerAdapter extends PagerAdapter
    {
        private List<ViewGroup> pagerViews = new ArrayList<>(4);

        public List<ViewGroup> getPagerViews()
        {
            return pagerViews;
        }

        public void setPages(List<ViewGroup> pages)
        {
            this.pagerViews = pages;
        }

        @Override
        public int getCount()
        {
            return pagerViews != null ? pagerViews.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = pagerViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    public interface OnPageItemClickListener
    {
        /**
         * position is the absolute item index in the data adapter, not the cell index within the
         * page.
         */
        void onItemClick(ListPagerDataAdapter adapter, int position);
    }

}
