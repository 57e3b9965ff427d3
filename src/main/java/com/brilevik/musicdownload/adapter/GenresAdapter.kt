/*
 * Shows GenesModel entries as home_pop_item rows, each with a name and an image loaded through
 * Glide. convert forwards every row to bindGenesItem, which binds the views and sets a click on
 * the whole row. The click opens GenresItemDetailActivity with the genre name passed in a Bundle.
 */
package com.brilevik.musicdownload.adapter

import android.os.Bundle
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.activity.GenresItemDetailActivity
import com.brilevik.musicdownload.base.GlideApp
import com.brilevik.musicdownload.bean.model.GenesModel
import com.brilevik.musicdownload.util.ActivityLauncher
import com.brilevik.musicdownload.widget.NiceImageView

class GenresAdapter(data: List<GenesModel?>?): BaseQuickAdapter<GenesModel, BaseViewHolder>(R.layout.home_pop_item, data) {
    override fun convert(holder: BaseViewHolder?, item: GenesModel?) {
        bindGenesItem(holder!!,item)
    }

    protected fun bindGenesItem(holder: BaseViewHolder, genes: GenesModel?){
        val icon = holder.getView<NiceImageView>(R.id.iv_pop_icon)
        val name = holder.getView<TextView>(R.id.tv_pop_name)

        // With a null model nothing is bound, so a reused row keeps its old name and image.
        if (genes != null){
            name.text = genes.name

            GlideApp.with(mContext)
                .load(genes.resId)
                .placeholder(R.drawable.ic_dafault)
                .into(icon)
        }

        // The listener is set on every bind and replaces the earlier one, so a recycled row always
        // opens the genre it currently shows.
        holder.itemView.setOnClickListener {
            // 点击跳转到详情
            ActivityLauncher.launch(mContext,
                Bundle().apply {
                    // The detail screen receives only the name, under the key source_item_name, so
                    // it must look the genre up by that string.
                    putString("source_item_name",genes!!.name)
                },GenresItemDetailActivity::class.java,false)
        }

    }
}
