/*
 * Shows, from the bottom, a horizontal list of the user's stored files of the given type, fetched
 * ten per page, with a fixed placeholder entry at position 0. A click dismisses the dialog and
 * reports through event: the placeholder yields needVip when the adapter holds two or more items,
 * else an empty string, and any other item yields its file URL from OssRequest. loadData and
 * resetPage share mPage, which load-more reuses for the next request.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.adapter.DialogSignAdapter
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.util.singleClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class SignLibrarayDialog(context: Context, private val type: String, event: (url: String) -> Unit) :
    Dialog(context, R.style.CustomDialog) {

    /**
     * Page number sent with the next request; it advances only after a page that brings records.
     */
    private var mPage = 1
    private val mAdapter: DialogSignAdapter = DialogSignAdapter(type)

    init {
        setContentView(R.layout.dialog_sign_lib)

        findViewById<TextView>(R.id.tv_title).text = if (type == "sign") "签字库" else "签章库"
        findViewById<View>(R.id.iv_close).let {
            it.singleClick { dismiss() }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            if (NoFastClickUtils.isFastClick() ) return@setOnItemClickListener
                dismiss()
                if (position == 0) {
                    if (mAdapter.itemCount >= 2) {
                        event("needVip")
                    } else {
                        event("")
                    }
                } else {
                    if (type == "sign") {
                        (OssRequest.getInstance().getFileUrl(mAdapter.getItem(position).fileId)).let { url -> event(url) }
                    } else {
                        (OssRequest.getInstance().getFileUrl(mAdapter.getItem(position).fileId)).let { url -> event(url) }
                    }
                }
        }

        findViewById<RecyclerView>(R.id.recycler_lib).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = mAdapter
        }

        mAdapter.loadMoreModule.run {
            isEnableLoadMore = true
            setOnLoadMoreListener { loadData() }
        }

        // The first page is requested at once; later pages come from load-more.
        loadData()
        bottomShow(false)
    }

    //恢复分页
    private fun resetPage() {
        // mPage advances only when a page arrives, so it stays on the page that failed (never below
        // 1), and the loading state ends so load-more can fire again.
        if (mPage < 1) {
            mPage = 1
        }
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    private fun loadData() {
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .add("type", type)
            .add("pageSize", 10)
            .add("page", mPage)
            .asClass(FileListModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.code == 200) {
                    // The first page rebuilds the list: e.g. 3 records give 4 items and mPage 2,
                    // while 0 records leave only the placeholder and mPage 1.
                    if (mPage == 1) {
                        val records = ArrayList<FileModel>().apply {
                            add(FileModel())
                            if (model.data.records.isNotEmpty()) {
                                addAll(model.data.records)
                                mPage++
                            }
                        }

                        mAdapter.setList(records)
                        // Only the placeholder means nothing was loaded, so load-more is closed.
                        if (records.size == 1) {
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else if (model.data.records.isEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        // E.g. page 2 returning 10 records appends them and sets mPage to 3.
                        mAdapter.addData(model.data.records)
                        mPage++
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // A non-200 code and a failed request (below) both end the loading state
                    // without touching the list.
                    resetPage()
                }
            }, {
                resetPage()
            })
    }
}
