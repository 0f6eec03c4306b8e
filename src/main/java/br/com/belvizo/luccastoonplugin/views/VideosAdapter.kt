/*
 * Shows a list of Video entries as video_item rows with the title, the duration and a thumbnail
 * loaded by Glide. The entry whose isPlaying flag is set gets a bold yellow title. Tapping a
 * thumbnail reports that row's position to OnItemClickListener. The playingItem setter moves the
 * isPlaying flag between entries and refreshes both affected rows. The flag is written onto the
 * Video objects in the given list, so anyone else holding those objects sees the change.
 */
package br.com.belvizo.luccastoonplugin.views

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.luccastoonplugin.R
import br.com.belvizo.luccastoonplugin.entities.Video
import com.bumptech.glide.Glide

class VideosAdapter(private val videosList: List<Video>, val onItemClickListener: OnItemClickListener) :
        RecyclerView.Adapter<VideosAdapter.VideosViewHolder>() {
        interface OnItemClickListener {
                fun onClick(mediaIndex: Int)
        }
        /**
         * Looks up the child views once when the holder is created, so binding does not search the
         * layout again.
         */
        class VideosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val videoThumbImageView: ImageView = itemView.findViewById(R.id.videoThumbImageView)
                val reactionImageView: ImageView = itemView.findViewById(R.id.reactionImageView)
                val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
                val videoLengthTextView: TextView = itemView.findViewById(R.id.videoLengthTextView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.video_item, parent, false)
                return VideosViewHolder(view)
        }

        override fun getItemCount(): Int {
                return videosList.size
        }

        override fun onBindViewHolder(holder: VideosViewHolder, position: Int) {
                holder.titleTextView.text = videosList[position].title
                holder.videoLengthTextView.text = videosList[position].duration
                // An exception from starting the load is swallowed, so the text fields stay bound.
                try {
                        Glide.with(holder.videoThumbImageView.context)
                                .load(videosList[position].thumb)
                                .into(holder.videoThumbImageView)
                } catch (ignored: Exception) { }
                // Only the thumbnail is clickable, and the position is captured at bind time.
                holder.videoThumbImageView.setOnClickListener { onItemClickListener.onClick(position) }
                // Both branches set the colour and the typeface, because recycled holders keep
                // their previous styling otherwise.
                if (videosList[position].isPlaying) {
                        holder.titleTextView.setTextColor(Color.parseColor("#FAD802"))
                        holder.titleTextView.setTypeface(null, Typeface.BOLD)
                } else {
                        holder.titleTextView.setTextColor(Color.parseColor("#FFFFFF"))
                        holder.titleTextView.setTypeface(null, Typeface.NORMAL)
                }
        }

        /**
         * Starts at 0 without marking item 0, so no row is highlighted until the first assignment.
         */
        var playingItem: Int = 0
                set(value) {
                        // Clears the old entry and queues its redraw while field still holds the
                        // old index.
                        videosList[playingItem].isPlaying = false
                        notifyItemChanged(playingItem)

                        field = value

                        videosList[value].isPlaying = true
                        // field now equals value, so this redraws the new row. For example, moving
                        // from 1 to 4 makes row 1 white and row 4 yellow.
                        notifyItemChanged(playingItem)
                }

}
