/*
 * Fills item_systemmessage rows from the message list given by setMessages. Each message's title
 * picks how its JSON content is read. For "7", Gson parses it as a VideoExamineBody and the row
 * shows "作品:", a video name and "审核未通过". For "8", it is parsed as a CommentReportBody and the row
 * shows "评论:", a comment's text and a report state. Any other title leaves the row blank.
 * SystemMessageHolder looks up the row's three TextViews once, and every bind writes to them.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CommentDto;
import com.talvoro.nxlearn.databean.CommentReportBody;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.VideoExamineBody;

import java.util.List;

import com.google.gson.Gson;

public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null until setMessages is called. It is kept by reference, so the caller's later additions
     * appear after it calls notifyDataSetChanged.
     */
    private List<MessageDetailListDataBean> messages;

    public SystemMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<MessageDetailListDataBean> messages) {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_systemmessage, parent, false);
        return new SystemMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When the list is null or empty, getItemCount returns 0, so this guard only matters if a
        // bind still arrives.
        if (messages != null && messages.size() > 0) {
            String type = messages.get(position).getTitle();
            // A new Gson instance is created on every bind.
            Gson gson = new Gson();
            // A reused row is cleared first; a message none of the cases below fits shows no texts.
            ((SystemMessageHolder) holder).contentView.setText("");
            ((SystemMessageHolder) holder).nameView.setText("");
            ((SystemMessageHolder) holder).stateView.setText("");
            if (type != null && type.equals("7")) {
                // The content is parsed again on every bind. A null parse result leaves the row's
                // texts empty.
                VideoExamineBody videoExamineBody = gson.fromJson(messages.get(position).getContent(),
                        VideoExamineBody.class);
                if (videoExamineBody != null) {
                    NxShortVideo video = videoExamineBody.getVideo();
                    NxShortVideo commentVideo = videoExamineBody.getCommentVideo();

                    // Text is written only when exactly one of the two videos is present. With
                    // only commentVideo set, its name is shown. When both are set or both are
                    // null, the row stays cleared.
                    if (video == null && commentVideo != null) {
                        ((SystemMessageHolder) holder).contentView.setText("作品:");
                        ((SystemMessageHolder) holder).nameView.setText(commentVideo.getName());
                        ((SystemMessageHolder) holder).stateView.setText("审核未通过");
                    }

                    // With only video set, its name is shown with the same label and state.
                    if (video != null && commentVideo == null) {
                        ((SystemMessageHolder) holder).contentView.setText("作品:");
                        ((SystemMessageHolder) holder).nameView.setText(video.getName());
                        ((SystemMessageHolder) holder).stateView.setText("审核未通过");
                    }
                }
            } else if (type != null && type.equals("8")) {
                CommentReportBody commentReportBody = gson.fromJson(messages.get(position).getContent(),
                        CommentReportBody.class);
                if (commentReportBody != null) {
                    // reportMessage is the report, reportedMessage the reported message. If
                    // only the reported comment is present, the state is "被举报". If only the report
                    // is present, the state is "举报失败".
                    CommentDto reportMessage = commentReportBody.getReportMessage();
                    CommentDto reportedMessage = commentReportBody.getBeReportMessage();
                    // As with the video case, text appears only when exactly one of the two
                    // comments is present. If both are present or both are null, the row stays
                    // blank.
                    if (reportMessage == null && reportedMessage != null) {
                        ((SystemMessageHolder) holder).contentView.setText("评论:");
                        ((SystemMessageHolder) holder).nameView.setText(reportedMessage.getContent());
                        ((SystemMessageHolder) holder).stateView.setText("被举报");
                    }

                    if (reportMessage != null && reportedMessage == null) {
                        ((SystemMessageHolder) holder).contentView.setText("评论:");
                        ((SystemMessageHolder) holder).nameView.setText(reportMessage.getContent());
                        ((SystemMessageHolder) holder).stateView.setText("举报失败");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        if (messages != null && messages.size() > 0) {
            return messages.size();
        } else {
            return 0;
        }
    }

    public class SystemMessageHolder extends RecyclerView.ViewHolder {
        private TextView contentView, stateView, nameView;

        public SystemMessageHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.message_content);
            stateView = itemView.findViewById(R.id.message_state);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
