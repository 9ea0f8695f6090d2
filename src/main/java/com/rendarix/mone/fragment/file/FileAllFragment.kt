/*
 * Pages through the server's file list with the adapter's load-more module. initKotlinWidget wires
 * the list and loads page 1, each scroll to the end loads mPage, and a FileEvent starts over from
 * page 1. loadData alone moves mPage, and only after a 200 reply, so a failure repeats the same
 * page.
 */
package com.rendarix.mone.fragment.file

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.activity.sign.SignActivity
import com.rendarix.mone.adapter.FileAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rxjava.rxlife.RxLife
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp

/** "我的文件": the user's cloud files, newest first, ten a page; reloads on [FileEvent]; a tap opens one for signing. */
class FileAllFragment : BaseFragment() {

    private var mPage = 1
    private val mAdapter = FileAdapter()

    override fun getLayoutId() = R.layout.fragment_file_all

    override fun initKotlinWidget() {
        requireView().findViewById<RecyclerView>(R.id.recycler_file).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position -> openFile(mAdapter.getItem(position)) }
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadData() }
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        loadData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileEvent(event: FileEvent) {
        // Resetting to 1 makes the reply replace the list instead of appending to it.
        mPage = 1
        loadData()
    }

    private fun openFile(model: FileModel) {
        SignActivity.show(mContext, model)
    }

    private fun loadData() {
        // The page is fixed before the request, so the reply is handled (replaced or appended,
        // then advanced) by the page it asked for.
        val page = mPage
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .add("type", "image,word,scan,pdf")
            .add("pageSize", 10)
            .add("page", page)
            .asClass(FileListModel::class.java)
            .to(RxLife.toMain<FileListModel>(this))
            .subscribe({ model ->
                if (model.code != 200) {
                    // mPage is left as it was, so the next load-more retry asks for the same page.
                    mAdapter.loadMoreModule.loadMoreFail()
                } else {
                    if (page == 1) mAdapter.setList(model.data.records) else mAdapter.addData(model.data.records)
                    mPage = page + 1
                    // With pages 3, pages 1 and 2 finish with loadMoreComplete and page 3 with
                    // loadMoreEnd; a reply saying 0 pages ends loading at page 1.
                    if (page >= model.data.pages) mAdapter.loadMoreModule.loadMoreEnd() else mAdapter.loadMoreModule.loadMoreComplete()
                }
            }, { mAdapter.loadMoreModule.loadMoreFail() })
    }
}
