/*
 * Shares one set of paging counters across three kinds of request. The onPtring, onLoading and
 * onRefreshing hooks mark a request as running and set adv, the page the caller should ask for;
 * the caller then hands its Flowable to onPtrRefresh, onLoadMoreRefresh or onRefresh. subscribe
 * observes the answer on the main thread, replaces data and source, moves page and loadState, and
 * calls the matching success or error hook and then its complete hook. Subscriptions are held
 * until dispose clears them.
 */
package com.privebex.beetles.base.refresh;

import com.privebex.beetles.tool.net.ServerError;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Pages through a list: keeps the page counters, runs the pull, load-more and auto refreshes,
 * maps each source item E to its display item D, and reports success with a state (1: the last
 * page, 2: more may follow, 0: nothing came) or an error.
 */
public abstract class DspRefreshProcessor<E, D> implements IPullToRefresh, ILoadMore, IRefresh {

    /**
     * The kind tells subscribe which counters to move and which hooks to call.
     */
    private static final int PTR = 0, LOAD = 1, REFRESH = 2;

    /** The first page number. */
    private int start = 1;
    /** Rows a page holds. */
    private int count = 20;
    /** The last page loaded. */
    private int page = 0;
    /** The page the next request asks for. */
    private int adv = 1;
    /** 2 when more can be loaded, else 1. */
    private int loadState = 1;
    /** 1 when idle, 2 while a request runs. */
    private int refreshState = 1;
    private List<D> data;
    private List<E> source;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract D process(E e);

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    /**
     * count also decides when a page counts as full, so changing it mid-list changes the last-page
     * test.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public int getAdv() {
        return adv;
    }

    public int getLoadState() {
        return loadState;
    }

    public int getRefreshState() {
        return refreshState;
    }

    /** The display items of the last answer. */
    public List<D> getData() {
        return data;
    }

    /** The source items of the last answer. */
    public List<E> getSource() {
        return source;
    }

    public void onPtrRefresh(Flowable<List<E>> flowable) {
        subscribe(flowable, PTR);
    }

    public void onLoadMoreRefresh(Flowable<List<E>> flowable) {
        subscribe(flowable, LOAD);
    }

    public void onRefresh(Flowable<List<E>> flowable) {
        subscribe(flowable, REFRESH);
    }

    public void dispose() {
        // clear cancels running requests but leaves the container usable for later ones.
        disposables.clear();
    }

    private void subscribe(Flowable<List<E>> flowable, final int kind) {
        disposables.add(flowable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<E>>() {
            @Override
            public void accept(List<E> list) {
                // Each answer replaces data and source rather than adding to them, so these hold
                // only the latest answer's rows.
                source = new ArrayList<>(list);
                data = new ArrayList<>();
                for (E e : list) data.add(process(e));
                // A short page is taken as the last: with count 20, 20 rows give 2, 7 rows give 1,
                // and none give 0.
                int state = list.isEmpty() ? 0 : list.size() < count ? 1 : 2;
                if (kind == REFRESH) {
                    // one answer may hold several pages' worth of rows
                    page = start - 1 + (list.size() + count - 1) / count;
                    state = list.isEmpty() ? 0 : list.size() % count == 0 ? 2 : 1;
                } else if (!list.isEmpty() || kind == PTR) {
                    page = adv;
                }
                // Only a full page lets loading go on.
                loadState = state == 2 ? 2 : 1;
                refreshState = 1;
                if (kind == PTR) {
                    onPtrSuccess(state);
                    onPtrComplete();
                } else if (kind == LOAD) {
                    onLoadingSuccess(state);
                    onLoadComplete();
                } else {
                    onRefreshSuccess(state);
                    onRefreshComplete();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Errors reach the hooks as a code and a message. page and loadState stay as they
                // were, so a failed load can be retried for the same page.
                ServerError error = ServerError.Companion.handler(throwable);
                refreshState = 1;
                if (kind == PTR) {
                    onPtrError(error.getCode(), error.getMsg());
                    onPtrComplete();
                } else if (kind == LOAD) {
                    onLoadError(error.getCode(), error.getMsg());
                    onLoadComplete();
                } else {
                    onRefreshError(error.getCode(), error.getMsg());
                    onRefreshComplete();
                }
            }
        }));
    }

    @Override
    public void onStartPtr() {
    }

    @Override
    public void onPtring() {
        refreshState = 2;
        // Pull-to-refresh starts again from the first page.
        adv = start;
    }

    @Override
    public void onPtrSuccess(int state) {
    }

    @Override
    public void onPtrComplete() {
    }

    @Override
    public void onPtrError(int errorCode, String errorMessage) {
    }

    @Override
    public void onStartLoad() {
    }

    @Override
    public void onLoading() {
        refreshState = 2;
        // Load-more asks for the page after the last one loaded, e.g. 3 after page 2.
        adv = page + 1;
    }

    @Override
    public void onLoadingSuccess(int state) {
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
    }

    @Override
    public void onStartRefresh() {
    }

    @Override
    public void onRefreshing() {
        refreshState = 2;
        adv = start;
    }

    @Override
    public void onRefreshSuccess(int state) {
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onRefreshError(int errorCode, String errorMessage) {
    }
}
