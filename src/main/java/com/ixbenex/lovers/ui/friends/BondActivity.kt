/*
 * A screen that lists the user's observed bonds and lets the user unbind one of them. onCreate
 * hands the view model to the binding, puts a BondListAdapter on the ListView, shows AdContainer
 * while viewModel.deleting is true, and then starts the load. New lists reach the rows through the
 * observedBond binding adapter, which refreshes the adapter whenever the layout pushes a list to
 * that attribute. A tap on a row's unbind view passes that row's bound entry to deleteObserved.
 */
package com.ixbenex.lovers.ui.friends

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.Observer
import com.github.zalrefen.listview.BaseListAdapter
import com.github.zalrefen.listview.BaseViewHolder
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.ObserverObserved
import com.ixbenex.lovers.databinding.BondActivityBinding
import com.ixbenex.lovers.databinding.BondItemBinding
import com.ixbenex.lovers.ui.BaseBindingActivity
import com.ixbenex.lovers.ui.dialog.AdContainer

class BondActivity : BaseBindingActivity<BondViewModel, BondActivityBinding>() {

    override val layoutId: Int = R.layout.bond_activity
    override val viewModelClass: Class<BondViewModel> = BondViewModel::class.java
    override val isToolbarHidden: Boolean = false
    override val isStatusBarEnabled: Boolean = true
    /**
     * Because the container is lazy, it is only built the first time deleting receives a value.
     */
    private val loadDialog: AdContainer by lazy { AdContainer(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.setViewModel(viewModel)

        binding.btnBack.setOnClickListener { finish() }

        // The adapter has to be set before the load starts, otherwise updateAdapter finds no
        // BondListAdapter and drops the list.
        binding.lv.adapter = BondListAdapter(this, viewModel)
        viewModel.deleting.observe(this, object : Observer<Boolean> {
            override fun onChanged(deleting: Boolean?) {
                // A null or false value both dismiss the container.
                if (deleting == true) {
                    loadDialog.show()
                } else {
                    loadDialog.dismiss()
                }
            }
        })

        viewModel.loadObservedList()
    }

    private class BondListAdapter(context: Context, private val viewModel: BondViewModel) :
        BaseListAdapter<ObserverObserved>(context) {
        override fun createViewHolder(position: Int): BaseViewHolder<ObserverObserved> {
            return BondItemViewHolder(this)
        }

        class BondItemViewHolder(private val adapter: BondListAdapter) :
            BaseViewHolder<ObserverObserved> {
            /**
             * The binding only exists after createView, so bind and any click must come later.
             */
            private lateinit var binding : BondItemBinding
            override fun createView(): View {
                binding = BondItemBinding.inflate(
                    LayoutInflater.from(adapter.context), null, false
                )
                // The listener keeps the holder rather than an item, so it reads the entry at tap
                // time and acts on whatever the row is currently showing.
                binding.tvUnbind.setOnClickListener(BondItemClickListener(this))
                return binding.root
            }

            override fun bind(item: ObserverObserved, position: Int) {
                binding.setEntry(item)
                binding.executePendingBindings()
            }

            class BondItemClickListener(private val holder: BondItemViewHolder) : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The non-null assertion throws if the row is tapped before bind has set an
                    // entry.
                    holder.adapter.viewModel.deleteObserved(holder.binding.entry!!)
                }

            }
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter(requireAll = false, value = ["observedBond"])
        fun updateAdapter(lv: ListView, data: List<ObserverObserved>?) {
            // A null list is ignored, and so is any adapter other than BondListAdapter, so the
            // list keeps its current rows.
            if (data == null) {
                return
            }
            val adapter = lv.adapter
            if (adapter is BondListAdapter) {
                adapter.refresh(data)
            }
        }
    }
}
