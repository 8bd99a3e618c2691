/*
 * Copies annotated fields of a plain object to and from views found on an Activity, and fills a
 * ListView from a list of such objects. ReflectUtil supplies the field-to-annotation maps and gets
 * or sets field values by name. show and read use the same annotations in opposite directions, and
 * read always stores Strings. showList builds one map per object keyed by field name and gives
 * SimpleAdapter parallel key and view-id arrays taken from the first object.
 */
package jp.co.valraria.library.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valraria.library.other.ReflectUtil;

/**
 * 
 * Viewに関する便利クラス
 * 
 */
public class ViewUtil {
	
	private ViewUtil() {}
	
	/**
	 * Field values for radio choices; show maps them to the case1 to case3 ids and read maps the
	 * checked id back.
	 */
	private static final String RADIO_NO1 = "1";
	private static final String RADIO_NO2 = "2";
	private static final String RADIO_NO3 = "3";
	
	/**
	 * Viewへ反映させる
	 * 
	 * @param obj 反映させるオブジェクト obj.anno.value()の個所のViewに反映される
	 * @param controller Viewの取得に使うControlActivity Activity#getIdで取ってこれる
	 */
	public static void show(Object obj, Activity controller) {
		
		// Each annotation on each field is tested against all three kinds, so a field carrying
		// several has each applied.
		Map<String, Annotation[]> annoMap = ReflectUtil.getAnnotationsMap(obj);
		for (String fieldName : annoMap.keySet()) {
			Annotation[] annos = annoMap.get(fieldName);
			for (Annotation anno : annos) {
				if (anno instanceof TextResIdAnno) {
					
					TextResIdAnno textResIdAnno = (TextResIdAnno)anno;
					
					int foundResId = textResIdAnno.value();
					View view = controller.findViewById(foundResId);
					// Ids not present in this activity's layout are skipped silently.
					if (view == null) {
						continue;
					}
					
					if (textResIdAnno.isResId()) {
						// The field must hold an Integer string resource id; 0 leaves the view's
						// text unchanged.
						int foundTagResId = (Integer)ReflectUtil.get(fieldName, obj);
						if(foundTagResId != 0){
							((TextView)view).setText(foundTagResId);
						}
					} else {
						// String.valueOf turns a null field into the text "null".
						String beforeComma = String.valueOf(ReflectUtil.get(fieldName, obj));
						
						//カンマ処理
						String afterComma;
						boolean isEditText = view instanceof EditText;
						// EditText gets raw digits for editing; other TextViews get locale
						// grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
						// Non-integer text makes Long.valueOf throw NumberFormatException.
						if(textResIdAnno.needNumberFormat() && !isEditText){
							//数値のみ
							afterComma = NumberFormat.getInstance().format(Long.valueOf(beforeComma));
						}else{
							afterComma = beforeComma;
						}
						
						((TextView)view).setText(afterComma);
					}
				}
				
				if (anno instanceof RadioResIdAnno) {
					
					RadioResIdAnno radioResIdAnno = (RadioResIdAnno)anno;
					
					int radioGroupResId = radioResIdAnno.value();
					View view = controller.findViewById(radioGroupResId);
					// A missing view is null and fails instanceof, so it is skipped here too.
					if(!(view instanceof RadioGroup)){
						continue;
					}
					
					RadioGroup radioGroup = (RadioGroup)view;
					if (radioGroup == null) {
						continue;
					}
					
					int radioButtonCaseId = 0;
					
					// The field must be a String of "1", "2" or "3"; other text throws, and a null
					// field throws NullPointerException from equals.
					String fieldValue = (String)ReflectUtil.get(fieldName, obj);
					
					if(fieldValue.equals(RADIO_NO1)){
						radioButtonCaseId = radioResIdAnno.case1();
					}else if(fieldValue.equals(RADIO_NO2)){
						radioButtonCaseId = radioResIdAnno.case2();
					}else if(fieldValue.equals(RADIO_NO3)){
						radioButtonCaseId = radioResIdAnno.case3();
					}else{
						throw new RuntimeException("現在対応しているのはCASE３までです。" + fieldValue);
					}
					
					// check selects that button and unchecks the others in the group.
					radioGroup.check(radioButtonCaseId);
				}
				
				if (anno instanceof ImageResIdAnno) {
					ImageResIdAnno imageResIdAnno = (ImageResIdAnno)anno;
					View view = controller.findViewById(imageResIdAnno.value());
					
					// decodeFile reads the path stored in the field and gives null when the file
					// cannot be decoded.
					if (view != null) {
						((ImageView) view).setImageBitmap(BitmapFactory.decodeFile((String) ReflectUtil.get(fieldName, obj)));
					}
					
				}
				
			}
		}
	}
	
	/**
	 * 取得して設定
	 * 
	 * @param obj
	 *            読ませるオブジェクト obj.anno.value()の個所のViewから読ませる
	 * @param controller 読み込みに使うControlActivity Activity#getIdで取ってこれる
	 */
	public static void read(Object obj, Activity controller) {
		// Mirrors show for text views and radio groups; image annotations are ignored here.
		Map<String, Annotation[]> annoMap = ReflectUtil.getAnnotationsMap(obj);
		for (String fieldName : annoMap.keySet()) {
			Annotation[] annos = annoMap.get(fieldName);
			for (Annotation anno : annos) {
				if (anno instanceof TextResIdAnno) {
					TextResIdAnno textResIdAnno = (TextResIdAnno)anno;
					
					int foundResId = textResIdAnno.value();
					// The cast assumes the id names a TextView; a missing view is skipped below.
					TextView view = (TextView)controller.findViewById(foundResId);
					
					if (view == null) {
						continue;
					}
					
					String value = view.getText().toString();

					// Grouped text is parsed back to a plain number, e.g. "1,234" becomes "1234"
					// in an English locale, and empty text becomes "0". parse returns a Long or a
					// Double, so "1.5" stays "1.5".
					if (textResIdAnno.needNumberFormat()) {
						try {
							if(value.equals("")){
								value = "0";
							}
							value = NumberFormat.getInstance().parse(value).toString();
						} catch (ParseException e) {
							// Unparseable text aborts the whole read with an unchecked exception.
							throw new RuntimeException(e);
						}
					}
					
					ReflectUtil.set(fieldName, obj, value);
				}
				if (anno instanceof RadioResIdAnno) {
					RadioResIdAnno radioResIdAnno = (RadioResIdAnno)anno;
					
					int foundResId = radioResIdAnno.value();
					RadioGroup radioGroup  = (RadioGroup)controller.findViewById(foundResId);
					
					if (radioGroup != null) {
						
						String value = RADIO_NO1;
						
						// Checked id is compared with case1 to case3 in order; a group with
						// nothing checked reports -1, which matches no case unless one holds -1,
						// so read then throws.
						if(radioGroup.getCheckedRadioButtonId() == radioResIdAnno.case1()){
							value = RADIO_NO1;
						}else if(radioGroup.getCheckedRadioButtonId() == radioResIdAnno.case2()){
							value = RADIO_NO2;
						}else if(radioGroup.getCheckedRadioButtonId() == radioResIdAnno.case3()){
							value = RADIO_NO3;
						}else{
							throw new RuntimeException("現在対応しているのはCASE３までです。");
						}
						
						ReflectUtil.set(fieldName, obj, value);
					}
				}
			}
		}		
	}
	
	/**
	 * リストへの反映
	 * 
	 * @param list
	 * @param listRecordid
	 * @param objList
	 */
	public static void showList(ListView list, int listRecordid, List<? extends Object> objList) {
		
		// An empty list still gets an empty adapter that replaces any earlier rows, and returning
		// here keeps objList.get(0) below from running.
		if(objList.size() == 0){
			SimpleAdapter adapter = new SimpleAdapter(list.getContext(), new ArrayList<HashMap<String, Object>>(), listRecordid, new String[0],
					new int[0]);
			
			// Viewにアダプタを登録
			list.setAdapter(adapter);
			
			return;
		}
		
		// listRowごとのデータを格納したマップを作成し
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		for (Object obj : objList) {
			Map<String, Object> item = new HashMap<String, Object>();
			
			// Annotations are read per object, so each row map holds that object's own annotated
			// fields.
			Map<String, ListResIdAnno> annoMap = ReflectUtil.getAnnotationMap(obj, ListResIdAnno.class);
			for (String fieldName : annoMap.keySet()) {
				ListResIdAnno anno = annoMap.get(fieldName);
				Object value = ReflectUtil.get(fieldName, obj);
				
				if(anno.isResId()){
					// isResId turns an Integer string resource id into its text before any
					// formatting.
					value = list.getContext().getResources().getString((Integer)value);
				}
				
				if(anno.needNumberFormat()){
					// The value passes through String.valueOf, so it must be integer text for
					// Long.valueOf.
					value = NumberFormat.getInstance().format(Long.valueOf(String.valueOf(value)));
				}
				
				if(anno.checkable()){
					// checkable values must be Boolean, the type SimpleAdapter binds to a
					// Checkable view such as a CheckBox.
					item.put(fieldName, (boolean)(Boolean)value);
				}else{
					item.put(fieldName, value);
				}
				
			}
			// The cast holds because item was created as a HashMap.
			data.add((HashMap<String, Object>)item);
		}
		
		// SimpleAdapter の第3引数、第4引数を準備。
		// 1．項目の値が格納されているキー項目
		// 2．表示対象となるViewのリソースID
		Object firstObj = objList.get(0);
		
		// Keys and view ids come from the first object only, so the objects should share the same
		// annotated fields.
		Map<String, ListResIdAnno> annoMap = ReflectUtil.getAnnotationMap(firstObj, ListResIdAnno.class);
		
		String[] from = new String[annoMap.size()];
		int[]    to   = new int[annoMap.size()];
		int      i    = 0;
		// from and to stay index-aligned, and from[i] is shown in view to[i].
		for (String fieldName : annoMap.keySet()) {
			ListResIdAnno anno = annoMap.get(fieldName);
			from[i] = fieldName;
			to  [i] = anno.value();
			i++;
		}
		
		// SimpleAdapter を作成
		SimpleAdapter adapter = new SimpleAdapter(list.getContext(), data, listRecordid, from, to);
		
		// Viewにアダプタを登録
		list.setAdapter(adapter);
	}
	
	/**
	 * Toggles between VISIBLE and GONE; INVISIBLE counts as hidden and becomes VISIBLE.
	 */
	public static void changeVisible(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
	
}
