/*
 * Wraps the caller's adapter so that each added header fills a whole row of the grid.
 * addHeaderView puts the view in a FrameLayout measured at the grid's full content width, and
 * setAdapter substitutes HeaderAdapter when headers exist. HeaderAdapter reserves one row of cells
 * per header ahead of the real items and shifts all other positions by that count. It fills the
 * spare cells of each header row with invisible spacers of the header's height.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 可加头视图的GridView:每个头视图占满一行,即占据一行的全部列数个位置
 * (两列时头视图占据前两个位置),头视图须在setAdapter之前加入
 * */
public class HeaderGridView extends GridView {
    private final List<View> headers = new ArrayList<>();
    //在父类构造函数中由xml的numColumns设置,故不赋初值
    private int columns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Records the count so HeaderAdapter knows how many cells a header row takes.
     */
    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    public void addHeaderView(View view) {
        //头视图宽度撑满整行
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces the width to the grid's inner width, so the header grows past its single
                // cell and spans all columns.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the caller's adapter is used as is.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Read once when the adapter is built; a count of 0, or AUTO_FIT at -1, counts as one
         * cell.
         */
        private final int cells = Math.max(columns, 1);

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change events so the grid refreshes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * cells;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions opt out of recycling, so their fixed views are never handed to the
            // wrapped adapter as convertView.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // With 2 columns and one header, positions 0 and 1 form the header row: 0 returns the
            // header, 1 returns a spacer, and item 0 sits at position 2.
            final View header = headers.get(position / cells);
            if (position % cells == 0) {
                return header;
            }
            //同一行其余的列:与头视图等高的空白,使下一行排在头视图之下
            View blank = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            blank.setVisibility(INVISIBLE);
            return blank;
        }
    }
}
