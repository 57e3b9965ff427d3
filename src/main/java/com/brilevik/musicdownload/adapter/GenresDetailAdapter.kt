/*
 * Renders a mutable list of SongInfo in search_result_item rows. convert hands each row to
 * bindSongItem, which loads the cover with Glide, showing default_cover as the placeholder during
 * the load. It then sets the song name, album artist and the duration text produced by
 * DurationFormatter.
 */
package com.brilevik.musicdownload.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.base.GlideApp
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.util.DurationFormatter

class GenresDetailAdapter(data: MutableList<SongInfo>?): BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.search_result_item,data) {
    override fun convert(holder: BaseViewHolder?, item: SongInfo?) {
        // holder!! throws on a null holder instead of quietly skipping the row.
        bindSongItem(holder!!,item)
    }

    protected fun bindSongItem(holder: BaseViewHolder, info: SongInfo?) {
        val icon = holder.getView<ImageView>(R.id.iv_result_icon)
        val title = holder.getView<TextView>(R.id.tv_result_title)
        val artist = holder.getView<TextView>(R.id.tv_result_artist)
        val duration = holder.getView<TextView>(R.id.tv_result_duration)

        // A null item binds nothing, so the recycled views still show the last song bound to them.
        info?.let {
            GlideApp.with(mContext)
                .load(it.songCover)
                .placeholder(R.drawable.default_cover)
                .into(icon)

            title.text = it.songName
            artist.text = it.albumArtist
            duration.text = DurationFormatter.format(it.duration)
        }
    }
}
