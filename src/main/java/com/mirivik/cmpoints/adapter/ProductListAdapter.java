/*
 * Shows a paged product list with a footer row that loads the next page when it is bound. setItems
 * installs the first page and sets loadState from its size. Binding the footer while idle or after
 * a failure switches loadState to loading and, after a 500 ms delay, asks ApiClient for the next
 * page of the current listType. Results are appended through appendItems. A page with fewer than
 * 20 items, or none, marks the list as fully loaded, and then the footer stops starting requests.
 * When the adapter is attached to a grid, the footer spans two columns.
 */
package com.mirivik.cmpoints.adapter;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.engine.ApiClient;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {


    /**
     * Null until setItems or appendItems runs; while it is null the adapter shows no rows, not
     * even the footer.
     */
    private List<ProductListItemEntity> items;

    // 0: idle, 1: loading, 2: all loaded, 3: load failed
    private int loadState = 0;

    /**
     * Passed to ApiClient as the list type of each next-page request, so it has to be set before
     * the footer starts a load.
     */
    private int listType;

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_productlist, parent, false);
            return new ProductListViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_cell_footer, parent, false);
            return new BottomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            ProductListViewHolder productHolder = (ProductListViewHolder) holder;
            final ProductListItemEntity item = items.get(position);
            ImageLoader.loadImage(holder.itemView.getContext(), item.imgurl, productHolder.imageView);
            productHolder.titleView.setText(item.title);
            productHolder.pointsView.setText(item.points);
            productHolder.exchangeNumberView.setText(item.sales + "");
            productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsActivity.start(v.getContext(), item);
                }
            });
        } else if (getItemViewType(position) == 1) {
            BottomViewHolder bottomHolder = (BottomViewHolder) holder;
            // Shows the current state first. If the state is idle (0) or failed (3), it switches
            // to loading (1) and starts a request. State 1 keeps a second bind from starting a
            // duplicate request, and state 2 stops loading for good.
            bottomHolder.updateState(loadState);

            if (loadState == 3 || loadState == 0) {
                loadState = 1;
                bottomHolder.updateState(loadState);
                loadMore(bottomHolder);
            }
        }
    }

    private void loadMore(final BottomViewHolder bottomHolder) {
        // The request starts after a 500 ms delay on a Handler bound to the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number comes from the items already held, at 20 per page: 40 items give
                // 40 / 20 + 1 = 3, and 45 items also give 45 / 20 + 1 = 3.
                ApiClient.requestProductList(listType, items.size() / 20 + 1, this, true,
                        new ApiClient.ResultCallback<List<ProductListItemEntity>>() {
                            @Override
                            public void onError(Exception e) {
                                // A failed request shows the failure text, and the next bind of
                                // the footer tries again.
                                loadState = 3;
                                bottomHolder.updateState(loadState);
                            }

                            @Override
                            public void onSuccess(List<ProductListItemEntity> entities) {
                                if (entities == null || entities.size() == 0) {
                                    loadState = 2;
                                } else {
                                    appendItems(entities);
                                    // A full page of 20 returns to idle so the footer can load
                                    // again; a shorter page means no more pages follow.
                                    if (entities.size() < 20) {
                                        loadState = 2;
                                    } else {
                                        loadState = 0;
                                    }
                                }
                                bottomHolder.updateState(loadState);

                            }
                        });
            }
        }, 500);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position except the last is a product (0), and the last is the footer (1); with an
        // empty list the only row is the footer.
        return position < getItemCount() - 1 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One footer row after the items: 20 items give 21 rows, and position 20 is the footer.
        return items == null ? 0 : items.size() + 1;

    }

    /**
     * Replaces the list and derives loadState from its size. No items or fewer than 20 means all
     * loaded (2). With 20 or more the state is idle (0), so binding the footer requests page 20 /
     * 20 + 1 = 2.
     */
    public void setItems(List<ProductListItemEntity> items) {
        if (items == null || items.size() == 0) {
            loadState = 2;
        } else {
            if (items.size() < 20) {
                loadState = 2;
            } else {
                loadState = 0;
            }
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing. Otherwise the items are added to the held list, or
     * become the held list if there is none yet, and all rows are rebound.
     */
    public void appendItems(List<ProductListItemEntity> items) {
        if (items != null && items.size() != 0) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a new span lookup; other layout managers are left as they
        // are.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes 2 spans, and other rows keep the span the previous lookup
                    // gave, or 1 if there was none.
                    if (getItemViewType(position) == 1) {
                        return 2;
                    }
                    return originalLookup == null ? 1 : originalLookup.getSpanSize(position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {

        private final TextView loadingTextView;
        private final ProgressBar progressBar;
        private final String fullyLoadedText = "已加载全部";
        private final String loadFailedText = "加载失败";
        private final String loadingText = "加载中...";
        private final String emptyText = "暂无内容";

        public BottomViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progressbar);
            loadingTextView = (TextView) itemView.findViewById(R.id.loading_text);

        }

        /**
         * States 0 and 1 both show the spinner with the loading text. State 2 makes the footer
         * invisible but keeps its space. State 3 hides the spinner and shows the failure text. Any
         * other value changes nothing.
         */
        public void updateState(int state) {
            switch (state) {
                case 0:
                case 1:
                    itemView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadingTextView.setVisibility(View.VISIBLE);
                    loadingTextView.setText(loadingText);
                    break;
                case 2:
                    itemView.setVisibility(View.INVISIBLE);
                    loadingTextView.setText(fullyLoadedText);
                    break;
                case 3:
                    itemView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    loadingTextView.setVisibility(View.VISIBLE);
                    loadingTextView.setText(loadFailedText);
                    break;
            }
        }
    }

    public static class ProductListViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView pointsView;
        public TextView exchangeNumberView;

        public ProductListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.productlist_iv_pic);
            titleView = (TextView) itemView.findViewById(R.id.productlist_tv_title);
            pointsView = (TextView) itemView.findViewById(R.id.productlist_tv_points);
            exchangeNumberView = (TextView) itemView.findViewById(R.id.productlist_exchangenumber);
        }
    }
}
