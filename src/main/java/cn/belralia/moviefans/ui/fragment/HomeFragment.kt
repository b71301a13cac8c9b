/*
 * Hosts a pager whose first page is the recommend page, followed by one page per category that the
 * presenter loads, with a horizontal tab list kept in step with it. initView calls loadCategories.
 * That method's presenter callback builds the pager and tab adapters and binds their listeners.
 * Page changes call applyTopMargin, which switches the toolbar colour, status bar style, search
 * icon and tab modes together. tabAdapter stays null until that callback runs, so every method
 * that uses it with !! must wait until then.
 */
package cn.belralia.moviefans.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import cn.belralia.junecore.base.BaseFragment
import cn.belralia.junecore.utils.DensityUtils
import cn.belralia.junecore.utils.LogUtils
import cn.belralia.moviefans.R
import cn.belralia.moviefans.mvp.contract.HomeContract
import cn.belralia.moviefans.mvp.model.HomeModel
import cn.belralia.moviefans.mvp.presenter.HomePresenter
import cn.belralia.moviefans.ui.activity.MainActivity
import cn.belralia.moviefans.ui.activity.SearchActivity
import cn.belralia.moviefans.ui.adapter.HomePagerAdapter
import cn.belralia.moviefans.ui.adapter.TabItemAdapter
import kotlinx.android.synthetic.main.fragment_first.*
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment<HomePresenter>(), HomeContract.View {


    /**
     * Index 0 is always RecommendFragment. Category pages follow in the order the presenter
     * returns them. The list is cleared on each load so pages are not added twice.
     */
    private val fragments = ArrayList<Fragment>()


    private var recommendActive = false

    /**
     * onPageSelected reads this flag. The overlay layout is used only when page 0 is selected and
     * this is true.
     */
    private var fullyVisible = false

    /**
     * This is assigned in setupTabs. updateSearchIcon, setTabIndex and bindPager throw if it is
     * still null.
     */
    private var tabAdapter: TabItemAdapter? = null

    /**
     * Holds the last value passed to applyTopMargin. setUserVisibleHint reads it to restore the
     * matching status bar style.
     */
    private var showToolbar = true


    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_first, container, false)
    }

    override fun initPresenter() {
        presenter = HomePresenter(HomeModel(), this)
    }


    fun setToolbarColor(color:Int){
        toolbar.setBackgroundColor(color)
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadCategories()

        //首页搜索栏 搜索按钮点击事件
        searchLay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity.startActivity<SearchActivity>()
            }

        })
    }



    override fun showLoading() {

    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * 设置推荐页面是否展示
     */
    fun setRecommendActive(active: Boolean) {
        recommendActive = active
    }

    fun setFullyVisible(visible: Boolean) {
        fullyVisible = visible
    }



    /**
     * 设置搜索图标
     */
    fun updateSearchIcon(isFixTop: Boolean) {
        // True selects colour mode 1 and the black search icon. False selects mode 0 and the
        // default icon. notifyDataSetChanged redraws every tab.
        if (isFixTop) {
            tabAdapter!!.setColorMode(1)
            tabAdapter!!.notifyDataSetChanged()
            searchIcon.setImageResource(R.mipmap.tab_search_black_icon)
        } else {
            tabAdapter!!.setColorMode(0)
            tabAdapter!!.notifyDataSetChanged()
            searchIcon.setImageResource(R.mipmap.tab_search_icon)
        }
    }
    /*
    设置tab
     */
    fun setTabIndex(tabIndex:Int){
        tabAdapter!!.setTabMode(tabIndex)
        tabAdapter!!.notifyDataSetChanged()
    }

    fun getFragments() = fragments


    /**
     * If showToolbar is true and the recommend page is inactive, the pager sits flush at the top
     * under a transparent toolbar, and the method returns early with tab mode 0. Every other case
     * falls through to a white toolbar, the dark icon and tab mode 1.
     */
    fun applyTopMargin(showToolbar:Boolean){
        val params = viewPager.layoutParams as FrameLayout.LayoutParams

        this.showToolbar = showToolbar

        if(showToolbar) {
            params.setMargins(0, 0, 0, 0)
            if(!recommendActive ) {
                (activity as MainActivity).setStatusBarStyle(0, false)
                setToolbarColor(resources.getColor(R.color.c00000000))
                updateSearchIcon(false)
                setTabIndex(0)
                return
            }
        }else{
            (activity as MainActivity).setStatusBarStyle(-1, true)
            //顶部留出间距
            params.setMargins(0, (activity as MainActivity).getStatusBarHeight() + DensityUtils.dp2px(44f), 0, 0)
        }
        // Reached when the toolbar is hidden, or when it is shown while recommendActive is true.
        setToolbarColor(resources.getColor(R.color.cffffff))
        updateSearchIcon(true)
        setTabIndex(1)
    }


    fun isFullyVisible() = fullyVisible

    fun getTabAdapter() = tabAdapter


    /**
     * 设置首页上方导航
     */
    fun adjustToolbarMargin() {
        val params = toolbar.layoutParams as FrameLayout.LayoutParams
        // Pushes the toolbar down by the status bar height so it does not draw underneath it.
        params.setMargins(0, (activity as MainActivity).getStatusBarHeight(), 0, 0)
    }

    private fun bindPager() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {


                // Selecting page 0 while the fragment is fully visible gives applyTopMargin(true).
                // Selecting page 3 always gives false, which means the white toolbar and a top
                // margin.
                if (position == 0 && isFullyVisible()) {
                    applyTopMargin(true)
                } else {
                    applyTopMargin(false)
                }

                // Highlights the selected tab and scrolls the tab list so that tab stays on
                // screen.
                tabAdapter!!.setCurrentPosition(position)
                tabAdapter!!.notifyDataSetChanged()
                tabListView.scrollToPosition(position)
            }

        })
        // A tap on a tab jumps to its page without animation. onPageSelected then updates the tab
        // state.
        tabAdapter!!.setOnItemClick { position ->
            viewPager.setCurrentItem(position, false)
        }

    }

    private fun setupTabs(tabItems: List<String>) {
        val adapter = HomePagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = adapter
        // Keeps every page other than the current one loaded. For example, the recommend page plus
        // 5 categories gives a limit of 5.
        viewPager.offscreenPageLimit = fragments.size - 1

        tabAdapter = TabItemAdapter(tabItems)
        tabListView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tabListView.adapter = tabAdapter
        // This must run after tabAdapter is assigned, because bindPager dereferences it.
        bindPager()
    }


    private fun loadCategories() {
        val tabs = ArrayList<String>()

        fragments.clear()
        fragments.add(RecommendFragment())
        tabs.add(getString(R.string.recommend))

        // setupTabs runs even when the list is empty, so the pager always has at least the
        // recommend page. index is the category's position, starting at 0.
        presenter!!.loadTypeData { categories ->

            if (categories.size > 0) {
                var index = 0

                categories.forEach {

                    fragments.add(CategoryFragmentFactory.newInstance(it.categories, index, it.name, it.id))
                    tabs.add(it.name)
                    index++

                }

            }
            setupTabs(tabs)
        }

        adjustToolbarMargin()
        LogUtils.log("fragment---HomeFragment","加载完毕")
    }



    override fun getViewContext(): Context {
        return context!!
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // The activity can be null before the fragment is attached. Style -1 matches the white
        // toolbar, and style 0 matches the transparent overlay.
        if(isVisibleToUser && activity != null) {
            if(recommendActive || !showToolbar) {
                (activity as MainActivity).setStatusBarStyle(-1, true)
            }else{
                (activity as MainActivity).setStatusBarStyle(0, false)
            }
        }

    }

}
