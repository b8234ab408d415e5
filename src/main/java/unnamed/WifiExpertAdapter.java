/*
 * Adapts a flat list of WifiItem entries for a RecyclerView, where group entries become header
 * rows and all other entries become network rows. The adapter is itself the click listener for
 * each network row's root view and its "more" icon. It reads the WifiItem stored in the clicked
 * view's tag and forwards it to the registered OnItemClickListener. setItems replaces the contents
 * without notifying the RecyclerView, so the caller must trigger a refresh.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.TheApplication;
import com.jb.networkexp.function.wifiexpert2.WifiItem;

import java.util.ArrayList;
import java.util.List;

public class WifiExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	/**
	 * The adapter's own list. getItems returns this same list, so changes made through it affect
	 * the adapter directly.
	 */
	private List<WifiItem> items = new ArrayList<>();

	private OnItemClickListener listener;

	/**
	 * The entries are copied; a null list makes addAll throw NullPointerException.
	 */
	public WifiExpertAdapter(List<WifiItem> currentItems) {
		items.addAll(currentItems);
	}

	/**
	 * Neither this nor the constructor calls any notify method.
	 */
	public void setItems(List<WifiItem> currentItems) {
		items.clear();
		items.addAll(currentItems);
	}

	public List<WifiItem> getItems() {
		return items;
	}

	/**
	 * View type 0 inflates a group header and type 1 a network row; the layout is inflated against
	 * the parent without attaching to it.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType > 0) {
			return new WifiItemViewHolder(LayoutInflater.from(TheApplication.getAppContext())
					.inflate(R.layout.item_wifi_expert_wifi, parent, false));
		} else {
			return new GroupViewHolder(LayoutInflater.from(TheApplication.getAppContext())
					.inflate(R.layout.item_wifi_expert_group, parent, false));
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Group entries map to 0 and all others to 1, matching the branch in onCreateViewHolder.
		return items.get(position).isGroup() ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// For a recycled header, a null title leaves the previous text. The separator is hidden
		// only for the header at position 0.
		if (holder instanceof GroupViewHolder) {
			String title = items.get(position).getGroupTitle();
			if (title != null) {
				((GroupViewHolder) holder).titleText.setText(title);
			}
			if (position == 0) {
				((GroupViewHolder) holder).separatorLine.setVisibility(View.GONE);
			} else {
				((GroupViewHolder) holder).separatorLine.setVisibility(View.VISIBLE);
			}
		} else {
			WifiItem currentItem = items.get(position);
			int signalLevel = currentItem.getSignalLevel();
			WifiItemViewHolder viewHolder = (WifiItemViewHolder) holder;
			// The item goes into the tag so onClick can recover it without a position lookup.
			viewHolder.rootView.setTag(currentItem);
			viewHolder.rootView.setOnClickListener(this);
			// 类型3为公共WiFi
			if (currentItem.getSecurityType() != 3) {
				switch (signalLevel) {
					case 0:
						if (currentItem.getSecurityType() == 1) {
							viewHolder.typeIcon.setImageResource(
									R.drawable.ic_wifi_expert_no_password_1);
						} else {
							viewHolder.typeIcon
									.setImageResource(R.drawable.ic_wifi_expert_password_1);
						}
						break;
					case 1:
						if (currentItem.getSecurityType() == 1) {
							viewHolder.typeIcon.setImageResource(
									R.drawable.ic_wifi_expert_no_password_1);
						} else {
							viewHolder.typeIcon
									.setImageResource(R.drawable.ic_wifi_expert_password_1);
						}
						break;
					case 2:
						if (currentItem.getSecurityType() == 1) {
							viewHolder.typeIcon.setImageResource(
									R.drawable.ic_wifi_expert_no_password_2);
						} else {
							viewHolder.typeIcon
									.setImageResource(R.drawable.ic_wifi_expert_password_2);
						}
						break;
					case 3:
						if (currentItem.getSecurityType() == 1) {
							viewHolder.typeIcon.setImageResource(
									R.drawable.ic_wifi_expert_no_password_3);
						} else {
							viewHolder.typeIcon
									.setImageResource(R.drawable.ic_wifi_expert_password_3);
						}
						break;
					default:
						break;
				}

			} else {
				switch (signalLevel) {
					case 0:
						viewHolder.typeIcon.setImageResource(R.drawable.ic_wifi_expert_public_1);
						break;
					case 1:
						viewHolder.typeIcon.setImageResource(R.drawable.ic_wifi_expert_public_1);
						break;
					case 2:
						viewHolder.typeIcon.setImageResource(R.drawable.ic_wifi_expert_public_2);
						break;
					case 3:
						viewHolder.typeIcon.setImageResource(R.drawable.ic_wifi_expert_public_3);
						break;
					default:
						break;
				}
			}

			// Safe states 1 to 3 show the danger icon and 4 shows the safe icon. Any other value
			// makes the icon INVISIBLE, so it still takes up space and the row keeps its layout.
			int safeState = currentItem.getSafeState();
			String infoStr = currentItem.getStateInfo();
			switch (safeState) {
				case 1:
				case 2:
				case 3:
					viewHolder.safeIcon.setVisibility(View.VISIBLE);
					viewHolder.safeIcon.setImageResource(
							R.drawable.ic_wifi_expert_wifi_item_danger);
					break;
				case 4:
					viewHolder.safeIcon.setVisibility(View.VISIBLE);
					viewHolder.safeIcon.setImageResource(
							R.drawable.ic_wifi_expert_wifi_item_safe);
					break;
				default:
					viewHolder.safeIcon.setVisibility(View.INVISIBLE);
					break;
			}

			if (TextUtils.isEmpty(infoStr)) {
				viewHolder.stateText.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.stateText.setVisibility(View.VISIBLE);
				viewHolder.stateText.setText(infoStr);
			}

			// These three blocks are independent rather than if/else. If an item is both
			// connecting and connected, the connected block runs last and wins: the progress bar
			// is hidden and the type icon is shown.
			if (currentItem.isConnecting()) {
				viewHolder.currentIcon.setVisibility(View.VISIBLE);
				viewHolder.moreIcon.setVisibility(View.INVISIBLE);
				viewHolder.connectingBar.setVisibility(View.VISIBLE);
				viewHolder.typeIcon.setVisibility(View.INVISIBLE);
			}

			if (currentItem.isConnected()) {
				viewHolder.currentIcon.setVisibility(View.VISIBLE);
				viewHolder.moreIcon.setVisibility(View.INVISIBLE);
				viewHolder.connectingBar.setVisibility(View.INVISIBLE);
				viewHolder.typeIcon.setVisibility(View.VISIBLE);
			}

			// Every visibility is set explicitly in each branch, so a recycled row never keeps
			// state from a previous item.
			if (!currentItem.isConnected() && !currentItem.isConnecting()) {
				viewHolder.currentIcon.setVisibility(View.INVISIBLE);
				viewHolder.moreIcon.setVisibility(View.VISIBLE);
				viewHolder.connectingBar.setVisibility(View.INVISIBLE);
				viewHolder.typeIcon.setVisibility(View.VISIBLE);
			}

			// The "more" icon carries the same item, and its id routes the click to
			// onItemMoreClick.
			viewHolder.moreIcon.setTag(currentItem);
			viewHolder.moreIcon.setOnClickListener(this);
			viewHolder.ssidText.setText(currentItem.getSsid());
		}

	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * The "more" icon is recognised by its id; any other view, in practice a row's root, goes to
	 * onItemClick. Clicks are dropped while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_wifi_expert_wifi_item_more) {
			if (listener != null) {
				listener.onItemMoreClick(v, (WifiItem) v.getTag());
			}
		} else {
			if (listener != null) {
				listener.onItemClick(v, (WifiItem) v.getTag());
			}
		}

	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches the row's views once. Anti-aliasing is set only on the two text views, and only when
	 * they are found.
	 */
	private class WifiItemViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		ImageView typeIcon;
		ImageView safeIcon;
		TextView ssidText;
		TextView stateText;
		ProgressBar connectingBar;
		ImageView currentIcon;
		ImageView moreIcon;

		WifiItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			typeIcon = itemView.findViewById(R.id.iv_wifi_expert_wifi_item_type);
			safeIcon = itemView.findViewById(R.id.iv_wifi_expert_wifi_item_safe);
			ssidText = itemView.findViewById(R.id.tv_wifi_expert_wifi_item_ssid);
			if (ssidText != null) {
				ssidText.getPaint().setAntiAlias(true);
			}
			stateText = itemView.findViewById(R.id.tv_wifi_expert_wifi_item_state);
			if (stateText != null) {
				stateText.getPaint().setAntiAlias(true);
			}
			currentIcon = itemView.findViewById(R.id.iv_wifi_expert_wifi_item_current);
			connectingBar = itemView
					.findViewById(R.id.pb_wifi_expert_wifi_item_connecting);
			moreIcon = itemView.findViewById(R.id.iv_wifi_expert_wifi_item_more);
		}
	}

	/**
	 * Holds the header title and the separator, which onBindViewHolder hides only for the first
	 * position.
	 */
	private class GroupViewHolder extends RecyclerView.ViewHolder {

		private TextView titleText;
		private View separatorLine;

		GroupViewHolder(View itemView) {
			super(itemView);
			separatorLine = itemView.findViewById(R.id.tv_wifi_expert_wifi_group_separate_line);
			titleText = itemView.findViewById(R.id.tv_wifi_expert_wifi_group_title);
		}

	}

	/**
	 * Receives the clicked view and the WifiItem from its tag: onItemClick for a row tap,
	 * onItemMoreClick for the "more" icon.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, WifiItem item);

		void onItemMoreClick(View view, WifiItem item);
	}
}
