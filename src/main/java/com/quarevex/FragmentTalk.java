/*
 * Hosts the io.rong ConversationFragment in this fragment's talkFl container, opened on a
 * public-service conversation whose target is Constant.RONGID.
 */
package com.quarevex;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.util.Constant;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import ralvero.app.lsxj.R;

/**
 * 蕾丝小蜜：与在线客服的会话
 */
public class FragmentTalk extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_talk, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 切换标签时会话界面随本页保留，只加一次
		if (getChildFragmentManager().findFragmentById(R.id.talkFl) == null) {
			ConversationFragment fragment = new ConversationFragment();
			Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation")
					.appendPath(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName())
					.appendQueryParameter("targetId", Constant.RONGID).appendQueryParameter("title", "在线客服").build();
			fragment.setUri(uri);
			getChildFragmentManager().beginTransaction().add(R.id.talkFl, fragment).commit();
		}
	}
}
