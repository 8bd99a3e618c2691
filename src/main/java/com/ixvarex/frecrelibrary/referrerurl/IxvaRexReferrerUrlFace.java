/*
 * Public entry points for the referral flow; each runs its work in a LoadingTask and reports the
 * result on the UI side. showRegister gets this install's sharing URL, reusing one already stored,
 * and shows a success or failure dialog. showEntry sends the referral id captured by
 * ReferrerReceiver and then continues with the caller's runnable. The point and count methods
 * toast whatever value their server call returns.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import android.app.Activity;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.LoadingTask;

public class IxvaRexReferrerUrlFace {
	public static void showRegister(final Activity ac) {
		LoadingTask task = new LoadingTask(ac, true) {

			@Override
			protected void after(Object object) {
				Boolean registered = (Boolean) object;
				if (!registered) {
					ReferrerUrlDialog.showRegisterFail(ac);
				} else {
					ReferrerUrlDialog.showRegisterSuccess(ac);
				}
			}

			@Override
			protected Object background() {
				// Registration is tried only when no URL is stored, so once a URL is saved the
				// server is not asked again.
				if(ReferrerUrlIo.hasRegisterUrl(ac)){
					return Boolean.valueOf(true);
				}
				if (ReferrerUrlManager.regist(ac))
					return Boolean.valueOf(true);
				return Boolean.valueOf(false);
			}

			@Override
			protected void before() {
			}

		};
		task.execute(new Runnable[0]);
	}

	public static void showEntry(final Activity ac, final Runnable runnable) {

		// A missing id, an empty one, or the text "null" leaves nothing to send, so the caller
		// continues at once. The same happens after an entry has already succeeded.
		if (ReferrerUrlIo.getEntryId(ac) == null
				|| ReferrerUrlIo.getEntryId(ac).equals("")
				|| ReferrerUrlIo.getEntryId(ac).equals("null")) {
			runnable.run();
			return;
		}
		if (ReferrerUrlIo.getEntrySuccessFlag(ac)) {
			runnable.run();
			return;
		}
		LoadingTask task = new LoadingTask(ac, true) {

			@Override
			protected void after(Object object) {
				Boolean registered = (Boolean) object;
				// A failed send continues without a dialog and without setting the success flag,
				// so the next call sends again.
				if (!registered) {
					
					runnable.run();
				} else {
					ReferrerUrlDialog.showEntrySuccess(ac, runnable);
				}
			}

			@Override
			protected Object background() {
				if (ReferrerUrlManager.send(ac))
					return Boolean.valueOf(true);
				return Boolean.valueOf(false);
			}

			@Override
			protected void before() {
			}

		};
		task.execute(new Runnable[0]);
	}

	public static void showPoint(final Activity ac) {
		LoadingTask task = new LoadingTask(ac, false) {
			
			@Override
			protected Object background() {
				return IxvaRexInfoFace.getPointSync(ac);
			}
			
			@Override
			protected void before() {
			}
			
			@Override
			protected void after(Object o) {
				Toast.makeText(ac, ""+o, Toast.LENGTH_LONG).show();
			}
		};
		task.execute(new Runnable[] { });
	}
	
	
	public static void showRegisterCount(final Activity ac) {
		LoadingTask task = new LoadingTask(ac, false) {
			
			@Override
			protected Object background() {
				return ReferrerUrlServer.getRegisterCount(ac);
			}
			
			@Override
			protected void before() {
			}
			
			@Override
			protected void after(Object o) {
				Toast.makeText(ac, ""+o, Toast.LENGTH_LONG).show();
			}
		};
		task.execute(new Runnable[] { });
	}

	public static void showEntryCount(final Activity ac) {
		LoadingTask task = new LoadingTask(ac, false) {
			
			@Override
			protected Object background() {
				return ReferrerUrlServer.getEntryCount(ac);
			}
			
			@Override
			protected void before() {
			}
			
			@Override
			protected void after(Object o) {
				Toast.makeText(ac, ""+o, Toast.LENGTH_LONG).show();
			}
		};
		task.execute(new Runnable[] { });
	}

}
