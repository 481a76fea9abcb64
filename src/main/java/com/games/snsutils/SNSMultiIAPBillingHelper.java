/*
 * Chooses and starts a payment method from the list of entries given to init. Each entry is a map
 * with an Integer "platform_type" and, for the picker, a "title". purchaseProductByMultiIAPId and
 * purchaseProductAuto choose the method from the SIM provider type and the list, while
 * purchaseProductWithIAPList shows a dialog with one button per entry. Every path ends in
 * callHelperPurchaseProduct, which maps platform types 3, 2 and 10 to a plugin or game-data call.
 * init must run first, since mData, mSimCardInfo and activity are set there.
 */
package com.games.snsutils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SNSMultiIAPBillingHelper 
{
	private Activity     activity = null;
	/**
	 * The paycode and count are saved by purchaseProductWithIAPList for the button handlers, which
	 * read them later, when a button is pressed.
	 */
	private String               mPaycode     = null ;
	private int                  mProductNum  = 0 ;
	// 弹出框
	private Dialog               mDialog      =  null ;
	private SIMCardInfo          mSimCardInfo = null ;

	// 单例
	private static SNSMultiIAPBillingHelper helper = null;

	public static SNSMultiIAPBillingHelper getHelper()
	{
		if ( helper == null ) {
			helper = new SNSMultiIAPBillingHelper() ;
		}
		return helper ;
	}

	private ArrayList<HashMap<String, Object>> mData=null;

	public void init(final Activity activity, 
			final ArrayList<HashMap<String, Object>> payMethodNameList ){
		this.activity = activity ;
		mData =  payMethodNameList ;
		mSimCardInfo = new SIMCardInfo( this.activity ) ;
    }

	public boolean isVisible()
	{
		// Returns false when no dialog has been created yet or after closePopupView has cleared
		// it.
		if ( mDialog == null ) {
			return false ;
		}
		return  mDialog.isShowing() ;
	}
	
	public void closePopupView()
	{
		if ( mDialog != null ) {
			mDialog.dismiss() ;
			mDialog = null ;
		}
	}

	/**
	 * Looks up itemID in the game's IAP item JSON and returns its whichkey field. It returns null
	 * when the item is absent, and optString gives an empty string when the key is absent.
	 */
	private String getKeyValue( final  String itemID,  final String whichkey )
	{
		String ret_value = null ;
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		final SNSGameDataListener lsn = mgr.getGameDataListener();
		JSONObject iap_items = lsn.getIAPItems();
		final JSONObject item =  iap_items.optJSONObject(itemID);
		if ( item != null ) {
			ret_value = item.optString(whichkey) ;
		}
		return ret_value ;
	}
	
	
	/**
	 * @param payCode
	 *            商品代码
	 * @param count
	 *            商品数量
	 */
	public void purchaseProductByMultiIAPId(String payCode, int count) 
	{
		String mmid = getKeyValue( payCode , "MMID") ;
		if ( mmid != null ) {
			// An empty MMID is treated like a missing one, so provider type 1 without an MMID
			// takes the fallback list path.
			if ( mmid.length() == 0 ) {
				mmid = null ;
			}
		}
		// 使用的是移动的用户
		if ( 1 == mSimCardInfo.getProviderType() && mmid != null ) {
			// Provider type 1 with an MMID goes straight to platform type 3. Otherwise the first
			// list entry whose type is not 3 is used.
			callHelperPurchaseProduct(3, payCode, count);
		} else {
			// 不是移动的用户
			int      platformType = -1;
			for( int i = 0 ; i < mData.size() ; i++ ){
				HashMap<String, Object> map = mData.get(i);
				// 选择第一个非移动计费点
				if( 3 != (Integer)map.get("platform_type") ){
					// The unboxing expects every entry to hold an Integer platform_type. For
					// example, types [3, 2, 10] pick 2.
					platformType = (Integer)map.get("platform_type");
					break;
				}
			}

			// If the list is empty or holds only type 3, nothing is purchased.
			if( platformType != -1 ){
				callHelperPurchaseProduct(platformType, payCode, count);
			}
		}
	}

	/**
	 * 根据运营商自动选择计费方式
	 * 
	 * @param payCode
	 *            商品code码
	 * @param count
	 *            商品数量
	 */
	public void purchaseProductAuto(String payCode, int count)
	{
		// 如果不是移动的用户就选择第一个非移动计费点
		if ( 1 != mSimCardInfo.getProviderType() ) {
			// Unlike purchaseProductByMultiIAPId, provider type 1 always uses type 3 here without
			// checking MMID. The other provider types fall back to the first entry whose type is
			// not 3.
			int         platformType = -1 ;
			// 不是移动的用户
			for( int i = 0 ; i < mData.size() ; i++ ){
				HashMap<String, Object> map = mData.get(i);
				// 选择第一个非移动计费点
				if( 3 != (Integer)map.get("platform_type") ){
					platformType = (Integer)map.get("platform_type");
					break;
				}
			}
			if ( platformType != -1 ) {
		    	callHelperPurchaseProduct( platformType , payCode, count );
			}
		} else {
			callHelperPurchaseProduct( 3 , payCode, count );
		}
	}

	/**
	 * 直接弹出选择计费点的弹窗
	 * @param payCode
	 * @param count
	 */
	public void purchaseProductWithIAPList( String payCode, int count ) 
	{
		// Kept in fields because the click listeners created in addItem read them when a button is
		// pressed.
		mPaycode    = payCode ;
		mProductNum = count ;
		//define layout 
		LinearLayout layout = new LinearLayout( activity );
		layout.setGravity( Gravity.CENTER );
		layout.setOrientation( LinearLayout.VERTICAL );

		for( int i = 0 ; i < mData.size() ; i++ ) {
			HashMap<String, Object> map = mData.get(i);
			String title = (String) map.get("title");
			// Button IDs start at 1, and the click handler maps ID n back to mData index n - 1.
			addItem(title, i + 1, layout);
		}

		Activity mCocos2dxActivity = SNSConfigManager.getConfigManager().getContext() ;
		
		mDialog = new Dialog( activity );

		mDialog.setContentView( layout );
		mDialog.setTitle( "请选择支付方式" );
		Window dialogWindow = mDialog.getWindow();
	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    Display display = mCocos2dxActivity.getWindowManager().getDefaultDisplay(); 
	    DisplayMetrics metric = new DisplayMetrics();
	    display.getMetrics(metric);
	    float density = metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

	    // The height gives 40 dp per entry plus four extra 40 dp rows. For example, three entries
	    // at density 2.0 give 40 × 2 × 7 = 560 px. The width is the full screen width.
	    params.height = (int)(40 * density * (mData.size()+4) ) ; 
	    params.width = (int) ( ( metric.widthPixels ) * 1.0) ;
	    dialogWindow.setAttributes(params);
	    mDialog.show();
	}

    /**
     * Types other than 3, 2 and 10 are ignored. Types 3 and 10 go through callPluginMethod, naming
     * the plugin class, its getHelper accessor and purchaseProduct. Type 2 calls purchaseAlipay
     * with the item ID only, so the count is not passed on.
     */
    private void  callHelperPurchaseProduct( final int platformType, final String  itemID, final int itemCount  ) {

    	final SNSConfigManager mgr = SNSConfigManager.getConfigManager();

    	if ( platformType == 3 ){// 移动特色计费点
    		SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", itemID, itemCount  ) ;
    	} else if ( platformType == 2) {// 支付宝
    		mgr.getGameDataListener().purchaseAlipay( itemID );
    	} else if ( platformType == 10 ) {// tuyoo
    		SNSConfigManager.callPluginMethod("SNSTuyooBillingHelper", "getHelper", "purchaseProduct", itemID, itemCount  ) ;
    	}
    }
    
	/**
	 * 添加按钮
	 * 
	 * @param name
	 *            按钮的名字
	 * @param id
	 *            按钮的id
	 * @param ll
	 *            按钮用的线性布局
	 */
	private void addItem( final String name, int id , LinearLayout ll) 
	{
		Activity mCocos2dxActivity = SNSConfigManager.getConfigManager().getContext() ;
		DisplayMetrics metric = new DisplayMetrics();
		Display display = mCocos2dxActivity.getWindowManager().getDefaultDisplay(); 
		display.getMetrics(metric);
		float density = metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		// Each button fills the layout's width, is 40 dp tall and has 10 dp side margins,
		// converted to pixels with the screen density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,  (int) (40 * density ) );
		params.leftMargin = (int)(10 * density) ;
		params.rightMargin = (int)( 10 * density );
		Button bt = new Button( activity );
		bt.setText( name  );
		//get id
		bt.setTag( id );
		
		// 给按钮增加事件
		bt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The tag holds the 1-based ID set when the button was built.
				int id = (Integer) v.getTag();
				int   platformType = (Integer) mData.get( id - 1 ).get("platform_type");
				
				// 计费点
				callHelperPurchaseProduct( platformType, mPaycode, mProductNum );
			}
		});
		ll.addView(bt, params);
	}

	
	
	
	
}
