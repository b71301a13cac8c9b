/*
 * Lets a subclass pair its fragment view with a presenter of any type P. The base only fixes the
 * order in which the framework's view callbacks reach the three abstract hooks.
 */
package cn.belralia.junecore.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment whose subclass builds its view in [createView]; once the view exists the presenter is made and the
 * view set up.
 */
abstract class BaseFragment<P> : Fragment() {

    /**
     * Null until a subclass assigns it. The base never sets it, and initPresenter is the hook that
     * runs just before initView.
     */
    var presenter: P? = null

    abstract fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View

    abstract fun initPresenter()

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        initView(savedInstanceState)
    }
}
