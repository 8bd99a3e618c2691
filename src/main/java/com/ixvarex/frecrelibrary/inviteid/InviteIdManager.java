/*
 * Turns raw server replies for registering and entering an invite id into stored state. Each
 * method posts through InviteIdServer and parses the text with IxvaRexResultBuilder. It returns
 * false on no reply, an unparsable reply or a result that is not a success, and on success stores
 * the content and message through InviteIdIo. Both methods make network calls and wait for the
 * answer, so callers run them from a LoadingTask's background step.
 */
package com.ixvarex.frecrelibrary.inviteid;

import android.app.Activity;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.IxvaRexResultBuilder;

class InviteIdManager {
	/**
	 * 招待登録IDを取得する。
	 * @param ac	Activity
	 * @return		登録成功した場合はtrue
	 */
	static boolean regist(Activity ac){
		String inviteInfoString = InviteIdServer.regist(ac);
		LogUtil.trace(inviteInfoString);
		if(inviteInfoString==null){
			LogUtil.trace();
			return false;
		}
		IxvaRexResult inviteInfo = IxvaRexResultBuilder.build(inviteInfoString);
		if(inviteInfo==null){
			LogUtil.trace();
			return false;
		}
		if(!inviteInfo.isSuccess()) {
			LogUtil.trace();
			return false;
		}
		InviteIdIo.setRegisterId(ac, inviteInfo.getContent());
		InviteIdIo.setRegisterMessage(ac, inviteInfo.getMessage());
		return true;
	}
	/**
	 * 招待IDを使用する。
	 * 
	 * @param ac	Activity
	 * @param registerId	招待時に取得したID
	 * @return	送信成功した場合はtrue
	 */
	static boolean send(Activity ac, String registerId) {
		String result=InviteIdServer.send(ac, registerId);
		if(result==null){
			LogUtil.trace();
			return false;
		}
		IxvaRexResult inviteInfo =IxvaRexResultBuilder.build(result);
		if(inviteInfo==null){
			LogUtil.trace();
			return false;
		}
		if(!inviteInfo.isSuccess()) {
			// A rejection's message is kept so showEntryFail can display the server's own reason.
			InviteIdIo.setEntriedMessage(ac, inviteInfo.getMessage());
			LogUtil.trace();
			return false;
		}
		// The stored entered id is the content the server returns, not the text the user typed.
		InviteIdIo.setEntriedId(ac, inviteInfo.getContent());
		InviteIdIo.setEntriedMessage(ac, inviteInfo.getMessage());
		return true;
	}
}
