/*
 * Feeds a list of News items into list rows, with a special layout for position 0. Items arrive
 * through the two addAllNews overloads, which append one at a time through ArrayAdapter.add.
 * getView then picks one of three row kinds: a blank spacer when the first item is null, a large
 * featured row when the first item exists and hasDestacado is set, and a compact recycled row
 * otherwise. Images for both drawn row kinds load asynchronously through the shared ImageLoader,
 * with disk and memory caching and a placeholder drawable.
 */
package br.com.normerio.Babyzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.News;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

public class NewsAdapter extends ArrayAdapter<News> {

	/**
	 * Set at construction. When false, position 0 is drawn with the ordinary compact layout like
	 * every other item.
	 */
	private boolean hasDestacado = true;
	
	public NewsAdapter(Context oContext,boolean hasDestacado) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default view.
		super(oContext, 0);
		this.hasDestacado = hasDestacado;
	}

	public void addAllNews(Collection<News> lstNews)
	{
		for(News oNews:lstNews)
		{
			add(oNews);
		}
	}
	
	public void addAllNews(News... lstNews)
	{
		for(News oNews:lstNews)
		{
			add(oNews);
		}
	}

	public View getView(int iPosition,View oConvertView, ViewGroup oParent ){
		try
		{
			News oNews = getItem(iPosition);

			if(oNews==null && iPosition==0)
			{
				oConvertView = new View(getContext());

				// The spacer is 1.5 times header_height_offset, truncated to int. If that
				// dimension resolves to 40 px, the blank row is 60 px tall, so a null first item
				// acts purely as vertical padding.
				oConvertView.setMinimumHeight((int) ((getContext().getResources().getDimension(R.dimen.header_height_offset))*1.5));
			}
			else if(iPosition==0 && hasDestacado)
			{
				// The featured row is inflated fresh on every call and never tagged. When Android
				// later offers it as a convert view, the untagged check below forces a new compact
				// row instead of reusing it.
				oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.news_first_item_list, null);

				((TextView)oConvertView.findViewById(R.id.lblTitle)).setText(oNews.getTitle());
				((TextView)oConvertView.findViewById(R.id.lblCategory)).setText(oNews.getCategory());

				DisplayImageOptions defaultOptions =
				        new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_cell_big)
						.showImageOnFail(R.drawable.default_cell_big)
				        .showImageForEmptyUri(R.drawable.default_cell_big)
				        .cacheOnDisc(true)
				        .cacheInMemory(true)
				        .build();
				
				ImageLoader.getInstance().displayImage(oNews.getPicture().getUrl(),  (ImageView)oConvertView.findViewById(R.id.imgNews), defaultOptions);
			}
			else
			{
				ViewHolder oViewHolder = null;

				// Views without a ViewHolder tag cannot be reused for a compact row and are
				// replaced. These include the spacer and the featured row.
				if(oConvertView == null || oConvertView.getTag() == null)
				{
					oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_list, null);

					// The holder caches the three child lookups in the view's tag, so recycled
					// rows skip findViewById.
					oViewHolder = new ViewHolder();
					oViewHolder.tvTitle = ((TextView)oConvertView.findViewById(R.id.lblTitle));
					oViewHolder.tvCategory = ((TextView)oConvertView.findViewById(R.id.lblCategory));
					oViewHolder.imgNews = ((ImageView)oConvertView.findViewById(R.id.imgNews));

					oConvertView.setTag(oViewHolder);
				}
				else
				{
					oViewHolder = ((ViewHolder)oConvertView.getTag());
				}

				oViewHolder.tvCategory.setText(oNews.getCategory());
				oViewHolder.tvTitle.setText(oNews.getTitle());
				
				DisplayImageOptions defaultOptions =
				        new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_cell)
						.showImageOnFail(R.drawable.default_cell)
				        .showImageForEmptyUri(R.drawable.default_cell)
				        .cacheOnDisc(true)
				        .cacheInMemory(true)
				        .build();
				
				// A news item without a picture gets the empty-URI placeholder, not the recycled row's image.
				ImageLoader.getInstance().displayImage(oNews.getPicture() != null ? oNews.getPicture().getUrl() : null, oViewHolder.imgNews,defaultOptions);
			}
		}
		catch(Exception ex)
		{
		}
		return oConvertView;
	}

	private class ViewHolder
	{
		TextView tvTitle;
		TextView tvCategory;
		ImageView imgNews;
	}
}
