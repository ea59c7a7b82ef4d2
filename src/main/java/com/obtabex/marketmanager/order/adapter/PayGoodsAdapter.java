/*
 * Lists cart items with a check mark, image, title, price and quantity editor, and keeps
 * quantities in step with the server. Each quantity change goes through saveQuantity2Service: the
 * minus and plus buttons, the finish button shown while the field has focus, and the keyboard's
 * done action. That method posts the value and, on state 1 only, writes it into the PayGoods item,
 * calls the quantity callback and redraws. A check-mark tap flips the item's checked value
 * locally, and checkChangeState tells the check callback whether all items are checked. The check
 * callback is called on every row bind without a null check, so it must be set before rows are
 * drawn.
 */
package com.obtabex.marketmanager.order.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.ProductInfoActivity;
import com.obtabex.marketmanager.bean.PayGoods;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayGoodsAdapter extends BaseAdapter{
	private ImageLoader imageloader;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PayGoods> list;
	private Dialog dialog;
	private boolean allSelect;
	private CheckChangedCallback callback;
	private QuantityChangedCallback qcall;
	public PayGoodsAdapter(Context context, ArrayList<PayGoods> list,Dialog dialog){
		// list must be non-null; size() is called on it here.
		System.out.println("ArrayList<PayGoods> list = "+list.size());
		this.context=context;
		this.list=list;
		this.imageloader=TyhcApplication.getImageLoader();
		this.inflater=LayoutInflater.from(context);
		this.dialog=dialog;
	}
	
	/**
	 * The value lasts only until the next row bind, because checkChangeState recomputes allSelect
	 * there.
	 */
	public void setAllSelect(){
		allSelect=true;
	}
	private boolean allEdit;
	public void setAllEdit(boolean flag){
		allEdit=flag;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable when items are added or
		// removed.
		return position;
	}
	public interface CheckChangedCallback{
		void setActCheck(int flag);
	}
	public void setCheckCallback(CheckChangedCallback callback){
		this.callback=callback;
	}
	
	public interface QuantityChangedCallback{
		void setActQuantity();
	}
	public void setQuantityCallback(QuantityChangedCallback callback){
		this.qcall=callback;
	}
	/**
	 * Passes 1 to the callback when every item's checked value is 1, and 2 otherwise. For checked
	 * values [1,0,1] the loop stops at the second item and reports 2. An empty list skips the loop
	 * and reuses the previous allSelect.
	 */
	private void checkChangeState() {
		for(PayGoods pay:list){
			boolean flag=pay.isChecked()==1?true:false;
			allSelect=true;
			if(!flag){
				allSelect=false;
				break;
			}
		}
		if(allSelect){
			callback.setActCheck(1);
		}else{
			callback.setActCheck(2);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A recycled row already holds its ViewHolder in the tag, so lookups are not repeated.
		if(convertView!=null){
			vh=(ViewHolder)convertView.getTag();
		}else{
			convertView=inflater.inflate(R.layout.item_shopcart, null);
			vh=new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		final PayGoods pg=list.get(position);
		boolean isChecked=pg.isChecked()==1?true:false;
		if(isChecked){
			vh.check.setImageResource(R.drawable.icon_multiplechoice_rectangle_selected);
		}else{
			vh.check.setImageResource(R.drawable.icon_multiplechoice_rectangle_normal);
		}
		// Runs on every row bind, so the check callback fires once for each row drawn.
		checkChangeState();
		vh.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any value other than 1 counts as unchecked and becomes 1; a checked item becomes
				// 0.
				boolean check=pg.isChecked()==1?true:false;
				if(check){
					pg.setCheckSelect(0);
				}else{
					pg.setCheckSelect(1);
				}
				check=pg.isChecked()==1?true:false;
				if(check){
					vh.check.setImageResource(R.drawable.icon_multiplechoice_rectangle_selected);
				}else{
					vh.check.setImageResource(R.drawable.icon_multiplechoice_rectangle_normal);
				}
				checkChangeState();
			}
		});
		// When an item has no image path, no load is started and the ImageView is left as it was.
		if(!StringUtil.isNullOrEmpty(pg.getImgurl())){
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img, R.drawable.product_loading,R.drawable.product_loading);
			imageloader.get(MyConfig.ImgUrl+pg.getImgurl(),listener);
		}
		vh.et.setText(""+pg.getQuantity());
		// Each bind resets the row to button mode; gaining focus swaps the buttons for the finish
		// button.
		vh.minus.setVisibility(View.VISIBLE);
		vh.plus.setVisibility(View.VISIBLE);
		vh.bt_finish.setVisibility(View.GONE);
		vh.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			boolean isChange=false;
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus){
					vh.minus.setVisibility(View.GONE);
					vh.plus.setVisibility(View.GONE);
					vh.bt_finish.setVisibility(View.VISIBLE);
					vh.bt_finish.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(vh.et.getText().toString())){
								// Non-numeric text makes parseInt throw. Values under 10 become
								// 10, and other values are rounded down to a multiple of 10: 7
								// gives 10, 25 gives 20 and 30 is sent as is.
								int num = Integer.parseInt(vh.et.getText().toString());
								if (num < 10) {
									isChange=true;
									vh.et.setText("10");
									Toast.makeText(context, "购买定制型号必须得是10的整数倍", Toast.LENGTH_SHORT).show();
									saveQuantity2Service("10", position);
								} else {
									if (num % 10 == 0 &&  num != 0) {
										saveQuantity2Service(num + "", position);
									} else {
										Toast.makeText(context, "购买定制型号必须得是10的整数倍", Toast.LENGTH_SHORT).show();
										isChange=true;
										int mod = num % 10;
										vh.et.setText((num-mod)+"");
										saveQuantity2Service(vh.et.getText().toString(), position);
									}
								}
							}else{
								Toast.makeText(context, "商品数量不能为空", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		vh.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The typed text is saved without the multiple-of-10 rounding or empty check used
				// by the finish button. Returning false lets the editor's default handling run as
				// well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String quantity=vh.et.getText().toString();
					saveQuantity2Service(quantity, position);
				}
				return false;
			}
		});
		
		vh.title.setText(""+pg.getTitle());
		String p = pg.getPrice();
		vh.price.setText(p);
		vh.minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String quantity=vh.et.getText().toString();
				int q=Integer.parseInt(quantity);
				// Special items step by 10 and never drop below 10 (10 gives 10, 30 gives 20);
				// other items step by 1 with a floor of 1.
				if(pg.getIsSpecial()==1){
					q=q-10;
					if(q<=0){
						q=10;
					}
				}else{
					q--;
					if(q<=0){
						q=1;
					}
				}
				saveQuantity2Service(q+"", position);
			}
		});
		vh.plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String quantity=vh.et.getText().toString();
				int q=Integer.parseInt(quantity);
				// There is no upper bound on the increase.
				if(pg.getIsSpecial()==1){
					q=q+10;
				}else{
					q++;
				}
				saveQuantity2Service(q+"", position);
			}
		});
		if(position==list.size()-1){
			vh.view.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A productId of 0 opens no detail page.
				if(pg.getProductId()!=0){
					Intent it=new Intent(context,ProductInfoActivity.class);
					it.putExtra("title", pg.getTitle());
					it.putExtra("productId", pg.getProductId());
					context.startActivity(it);
				}
			}
		});
		
		
		
		return convertView;
	}
	/**
	 * Only a state-1 reply changes the item; any other state toasts the server's message and
	 * leaves the stored quantity as it was.
	 */
	protected void saveQuantity2Service(final String quantity,final int position) {
		if(!dialog.isShowing()){
			dialog.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener(){

			@Override
			public void parse(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				} 
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						Toast.makeText(context, "服务器中断，请稍候", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "网络中断，请稍等", Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						JSONObject json=new JSONObject(result);
						int state=json.getInt("state");
						String message=json.getString("message");
						if(state==1){
							// If the quantity text is not a number, parseInt throws and the catch
							// below leaves the item unchanged.
							list.get(position).setQuantity(Integer.parseInt(quantity));
							qcall.setActQuantity();
							notifyDataSetChanged();
						}else{
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Without a logged-in user, the userId field is added with a null value.
				if (TyhcApplication.isLogin) {
					paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
				} else {
					paras.add(new Pair("userId", null));
				}
				paras.add(new Pair("productId", ""+list.get(position).getProductId()));
				paras.add(new Pair("quantity", quantity));
				return HttpEntity.doPostLocal("index.php?r=addshopcart/updateshopcart", paras);
			}
		});
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
		public ImageView img,check;
		public View view;
		public TextView title,price;
		public ImageButton minus,plus;
		public EditText et;
		public Button bt_finish;
		public ViewHolder(View convertView){
			check=(ImageView)convertView.findViewById(R.id.check_item_shopcart);
			view=convertView.findViewById(R.id.item_shopcart_view);
			img=(ImageView)convertView.findViewById(R.id.iv_item_shopcart_img);
			title=(TextView)convertView.findViewById(R.id.tv_item_chopcart_title);
			minus=(ImageButton)convertView.findViewById(R.id.iv_shopcart_minus);
			et=(EditText)convertView.findViewById(R.id.et_shopcart_quantity);
			plus=(ImageButton)convertView.findViewById(R.id.iv_shopcart_plus);
			price=(TextView)convertView.findViewById(R.id.tv_shopcart_price);
			bt_finish=(Button)convertView.findViewById(R.id.bt_finish);
		}
	}
}
