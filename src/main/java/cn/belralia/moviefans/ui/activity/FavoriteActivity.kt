/*
 * Shows the signed-in user's liked videos in a list and lets them delete one item or several at
 * once in an edit mode. initView sets up the toolbar and the FavoriteAdapter, then loadData asks
 * the presenter for the likes. The presenter answers through showLikeList, which refills the list
 * shared with the adapter and switches the empty view. Each LikeData's selected flag holds the
 * selection, and updateDeleteCount rebuilds deleteIds from those flags. Both delete paths send a
 * Bearer token to deleteLikes, and when checkLogin's fallback block runs they open LoginActivity
 * instead.
 */
package cn.belralia.moviefans.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import cn.belralia.junecore.bus.RxBus
import cn.belralia.junecore.util.DensityUtil
import cn.belralia.moviefans.R
import cn.belralia.moviefans.app.BaseActivity
import cn.belralia.moviefans.model.entity.LikeData
import cn.belralia.moviefans.mvp.contract.FavoriteContract
import cn.belralia.moviefans.mvp.model.FavoriteModel
import cn.belralia.moviefans.mvp.presenter.FavoritePresenter
import cn.belralia.moviefans.ui.adapter.FavoriteAdapter
import kotlinx.android.synthetic.main.activity_favorite.*
import org.jetbrains.anko.startActivity

class FavoriteActivity : BaseActivity<FavoritePresenter>(), FavoriteContract.View {

    /**
     * The adapter holds this same list instance, so the list must be changed in place and never
     * reassigned, or the adapter would keep showing the old items.
     */
    val likeList: MutableList<LikeData> = ArrayList()
    var adapter: FavoriteAdapter? = null
        private set
    // Comma-separated ids of the selected items
    val deleteIds = StringBuffer()

    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_favorite
    }

    override fun initPresenter() {
        mPresenter = FavoritePresenter(FavoriteModel(), this)
    }

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showLikeList(list: List<LikeData>) {
        // Clearing and refilling the list keeps the adapter's reference valid before it is
        // notified.
        likeList.clear()
        likeList.addAll(list)
        adapter!!.notifyDataSetChanged()
        updateEmptyView(likeList.size)
    }

    override fun loadData() {
        // The first block runs with the signed-in user and uses its token. The fallback block only
        // shows the empty view, because no list was loaded.
        checkLogin({
            RxBus.mInstance.sendMsg("event_refresh_like", "like")
            mPresenter!!.refreshLikes("Bearer ${it.token}")
        }) {
            updateEmptyView(0)
        }
    }

    override fun closePage() {
        finish()
    }

    fun updateEmptyView(size: Int) {
        // A size of zero or less also hides the edit button, so edit mode cannot be entered on an
        // empty list.
        if (size <= 0) {
            noDataView.visibility = View.VISIBLE
            right_lay.visibility = View.GONE
        } else {
            noDataView.visibility = View.GONE
            right_lay.visibility = View.VISIBLE
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupToolbar(-1, true)
        left_lay.visibility = View.VISIBLE
        right_lay.visibility = View.VISIBLE
        toolbar_center_title.text = getString(R.string.mine_like)
        toolbar_center_title.setTextColor(resources.getColor(R.color.c222222))
        toolbar_right_title2.setTextColor(resources.getColor(R.color.c222222))
        toolbar_right_title2.text = getString(R.string.edit)
        left_lay.setOnClickListener { finish() }
        right_lay.setOnClickListener { applyEditMode() }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is created before loadData runs, because showLikeList dereferences adapter
        // with !!.
        adapter = FavoriteAdapter(likeList)
        recyclerView.adapter = adapter
        // A single-item delete first asks for confirmation and then sends just that vid as the id
        // string.
        adapter!!.setOnDeleteListener { vid ->
            showConfirmDialog(getString(R.string.sure_delete), "") { disLikeVideo(vid) }
        }
        adapter!!.setOnSelectionChanged { updateDeleteCount() }
        loadData()
        bindSelectButtons()
    }

    private fun disLikeVideo(vid: Int) {
        checkLogin({
            mPresenter!!.deleteLikes(1, vid.toString(), "Bearer ${it.token}")
        }) { startActivity<LoginActivity>() }
    }

    private fun applyEditMode() {
        // This flips the mode first, so the branch below reads the new state.
        adapter!!.setEditMode(!adapter!!.isEditMode())
        if (adapter!!.isEditMode()) {
            line2.visibility = View.VISIBLE
            toolbar_right_title2.text = getString(R.string.cancel)
            selectLay.visibility = View.VISIBLE
            val params = recyclerView.layoutParams as RelativeLayout.LayoutParams
            // The 45dp bottom margin leaves room for the select and delete bar shown in edit mode.
            // Leaving edit mode sets it back to 0.
            params.setMargins(DensityUtil.dp2px(10f), DensityUtil.dp2px(10f), DensityUtil.dp2px(10f), DensityUtil.dp2px(45f))
        } else {
            line2.visibility = View.GONE
            toolbar_right_title2.text = getString(R.string.edit)
            selectLay.visibility = View.GONE
            val params = recyclerView.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(DensityUtil.dp2px(10f), DensityUtil.dp2px(10f), DensityUtil.dp2px(10f), 0)
        }
        adapter!!.notifyDataSetChanged()
    }

    private fun bindSelectButtons() {
        // This local flag is captured by the click listener and remembers across clicks whether
        // the last action selected everything.
        var selectAll = false
        select_all.setOnClickListener {
            if (selectAll) {
                for (item in likeList) item.selected = 0
                select_all.text = getString(R.string.select_all)
                selectAll = false
            } else {
                for (item in likeList) item.selected = 1
                select_all.text = getString(R.string.cancel_select_all)
                selectAll = true
            }
            // deleteIds is rebuilt from the new flags before the redraw, so the delete button's
            // count stays in sync with the checkboxes.
            updateDeleteCount()
            adapter!!.notifyDataSetChanged()
        }
        delete_btn.setOnClickListener {
            checkLogin({
                // Drop the trailing comma
                val deleteIdStr = deleteIds.dropLast(1).toString()
                mPresenter!!.deleteLikes(1, deleteIdStr, "Bearer ${it.token}")
                // The delete button is only visible in edit mode, so this toggle always leaves
                // edit mode and hides the bar.
                applyEditMode()
            }) { startActivity<LoginActivity>() }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun updateDeleteCount() {
        // The buffer is emptied so that the count and the ids both come from a single pass over
        // the current flags, where selected == 1 means chosen.
        deleteIds.delete(0, deleteIds.length)
        var num = 0
        for (item in likeList) {
            if (item.selected == 1) {
                num++
                deleteIds.append(item.id.toString()).append(",")
            }
        }
        delete_btn.text = String.format(getString(R.string.delete_num), num)
    }

    override fun getContext(): Context {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
