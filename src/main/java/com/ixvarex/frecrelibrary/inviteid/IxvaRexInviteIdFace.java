package com.ixvarex.frecrelibrary.inviteid;

import android.app.Activity;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.LoadingTask;

/**
 *  招待ID機能の窓口。
 */
public class IxvaRexInviteIdFace {
	/**
	 * 招待IDの登録を行う。
	 * @param ac	Activity
	 */
	public static void showRegister(final Activity ac){
		new LoadingTask(ac, true) {
			@Override
			protected void before() {
			
			}
			
			@Override
			protected Object background() {
				// An already stored id skips the server call, so a repeat call goes straight to
				// the success dialog built from stored data.
				if(InviteIdIo.hasRegisterId(ac)) return true;//登録済み
				if(InviteIdManager.regist(ac))return true;
				return false;
			}
			
			@Override
			protected void after(Object object) {
				// background returns only true or false, so the cast holds. False opens the
				// failure dialog, whose retry button calls showRegister again.
				if(!(Boolean)object){
					InviteIdDialog.showRegisterFail(ac);
					return;
				}
				InviteIdDialog.showRegisterSuccess(ac);

			}
		}.execute();
	}
	
	/**
	 * 招待IDの入力を行う。
	 * @param ac
	 */
	public static void showEntry(final Activity ac,final Runnable finishRunnable){
		// When an entry is already stored, the input dialog is skipped and finishRunnable runs
		// right away on the calling thread.
		if(InviteIdIo.isEntried(ac)) {
			if(finishRunnable!=null)finishRunnable.run();
			return;
		}//既に登録済み
		InviteIdDialog.showEntry(ac,finishRunnable);
	}
	/**
	 * すでに入力されているかを返す。
	 * @return	すでに入力されている場合はtrue。それ以外はfalse。
	 */
	public static boolean isEntried(final Activity ac){
		return InviteIdIo.isEntried(ac);
	}
	/**
	 * 招待IDを送信する。
	 * @param ac							Activity
	 * @param invitedId						招待元のID
	 */
	public static void sendEntry(final Activity ac,final String invitedId,final Runnable finishRunnable){
		new LoadingTask(ac, true) {
			@Override
			protected void before() {
			
			}
			
			@Override
			protected Object background() {
				// The id is sent as typed. The success or failure dialog chosen in after() is what
				// eventually runs finishRunnable.
				if(InviteIdManager.send(ac, invitedId))return true;
				return false;
			}
			
			@Override
			protected void after(Object object) {
				if(!(Boolean)object){
					InviteIdDialog.showEntryFail(ac,finishRunnable);
					return;
				}
				InviteIdDialog.showEntrySuccess(ac,finishRunnable);
			}
		}.execute();

	}
	
	public static void showRegisterCount(final Activity ac){
		new LoadingTask(ac, false) {
			@Override
			protected void before() {
			
			}
			
			@Override
			protected Object background() {
				return InviteIdServer.getRegisterCount(ac);
			}
			
			@Override
			protected void after(Object object) {
				Toast.makeText(ac, ""+object, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
	
	public static void showPoint(final Activity ac){
		new LoadingTask(ac, false) {
			@Override
			protected void before() {
			
			}
			
			@Override
			protected Object background() {
				return IxvaRexInfoFace.getPointSync(ac);
			}
			
			@Override
			protected void after(Object object) {
				// String concatenation turns a null point value into the text null rather than
				// throwing.
				Toast.makeText(ac, ""+object, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
	
	public static void showEntryCount(final Activity ac){
		new LoadingTask(ac, false) {
			@Override
			protected void before() {
			
			}
			
			@Override
			protected Object background() {
				return InviteIdServer.getEntryCount(ac);
			}
			
			@Override
			protected void after(Object object) {
				// The raw int is shown, so -2 for a non-numeric reply reaches the user as that
				// number, just as -1 does.
				Toast.makeText(ac, ""+object, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
}
