/*
 * Binds a list of delivery addresses to RecyclerView rows and reports row actions back to the
 * owning screen through a Handler. Each row shows name, phone and room from its AddressModel, plus
 * a community name read from shared preferences. The set-default, edit and delete buttons each
 * post a Message that carries the row's AddressModel, with what set to the matching
 * AddressActivity constant; edit also puts the position in arg1. Whether the text fields can take
 * focus follows the isEdited flag on every bind, and the edit button unlocks one row directly.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.AddressActivity;
import com.nortavo.kuaidian.model.AddressBaseModel;
import com.nortavo.kuaidian.model.AddressModel;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AddressModel> dataList = new ArrayList<>();
    private Context context;
    /**
     * Holds hid, the id of the default address. It is null when the list-only constructor was
     * used.
     */
    private AddressBaseModel addressBaseModel;
    /**
     * Receives every row action message. sendMessage is called on it from the click listeners, so
     * it must not be null when buttons are pressed.
     */
    private Handler handler;
    /**
     * Applied to the three EditTexts of each row at bind time; false keeps them unfocusable.
     */
    private boolean isEdited = false;

    /**
     * dataList is taken from the model, so the rows and the default highlight both come from the
     * same AddressBaseModel.
     */
    public AddressAdapter(Context context, AddressBaseModel addressBaseModel, Handler handler) {
        this.addressBaseModel = addressBaseModel;
        this.dataList = addressBaseModel.getAddress();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Takes only the list; addressBaseModel stays null here, so no row is marked default.
     */
    public AddressAdapter(Context context, ArrayList<AddressModel> dataList, Handler handler) {
        this.dataList = dataList;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces only the list. A previously held addressBaseModel and its hid stay in place and
     * still decide the highlight.
     */
    public void setDataList(ArrayList<AddressModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Replaces the model and the list together and redraws every row.
     */
    public void setDataList(AddressBaseModel addressBaseModel) {
        this.addressBaseModel = addressBaseModel;
        this.dataList = addressBaseModel.getAddress();
        notifyDataSetChanged();
    }

    /**
     * RecyclerView 如果重写了onCreateViewHolder，会直接调用此方法返回View和ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
    }

    /**
     * RecyclerView中重写了onCreateViewHolder，会调用此方法将View 和Object绑定
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CusViewHolder cusViewHolder = (CusViewHolder) holder;
        final AddressModel addressModel = dataList.get(position);
        // The community name is one stored preference, so every row shows the same community
        // whatever its address.
        final String address = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communityname");

        // Calling toString on name, phone and num means none of them may be null.
        cusViewHolder.address_receiver_name.setText(addressModel.getName().toString());
        cusViewHolder.address_receiver_phone.setText(addressModel.getPhone().toString());
        cusViewHolder.address_receiver_room.setText(addressModel.getNum().toString());
        cusViewHolder.address_receiver_community.setText(address);

        LogUtils.e("isEditedisEditedisEdited == " + isEdited);
        // Set on every bind, because recycled holders may still carry the focusable state that an
        // earlier edit click gave them.
        setIsEdited(cusViewHolder.address_receiver_name, isEdited);
        setIsEdited(cusViewHolder.address_receiver_phone, isEdited);
        setIsEdited(cusViewHolder.address_receiver_room, isEdited);

        // The address whose id equals hid gets the highlighted background; all others get the grey
        // one, as do all rows while no model (and so no hid) is held.
        if (addressBaseModel != null && addressModel.getId().equals(addressBaseModel.getHid())) {
            cusViewHolder.address_setdefault_bt.setBackgroundResource(R.drawable.shape_t5bb92c_radius5);
        } else {
            cusViewHolder.address_setdefault_bt.setBackgroundResource(R.drawable.shape_td4d4d4_radius5);
        }


        // The listener captures this row's addressModel, so the message names the address itself
        // and not just a position.
        cusViewHolder.address_setdefault_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.obj = addressModel;
                msg.what = AddressActivity.ADDRESS_SETDEFAULT;
                handler.sendMessage(msg);
            }
        });

        cusViewHolder.address_edit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks only this row's fields and leaves isEdited unchanged, so the next rebind
                // resets them to the flag.
                setIsEdited(cusViewHolder.address_receiver_name, true);
                setIsEdited(cusViewHolder.address_receiver_phone, true);
                setIsEdited(cusViewHolder.address_receiver_room, true);
                // Focus moves to the name field so that typing starts there.
                cusViewHolder.address_receiver_name.requestFocus();
                // 通知Activity
                Message msg = Message.obtain();
                msg.obj = addressModel;
                // This is the position captured when the row was bound.
                msg.arg1 = position;
                msg.what = AddressActivity.ADDRESS_EDIT;
                handler.sendMessage(msg);
            }
        });

        cusViewHolder.address_delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.obj = addressModel;
                msg.what = AddressActivity.ADDRESS_DELETE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Does not redraw rows. The new value takes effect when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    /**
     * Setting both focusable and focusable-in-touch-mode is what lets the EditText accept or
     * refuse taps and typing.
     */
    private void setIsEdited(EditText editText, boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 自定义ViewHolder
     * View
     */
    public static class CusViewHolder extends RecyclerView.ViewHolder {

        EditText address_receiver_name;
        EditText address_receiver_phone;
        TextView address_receiver_community;
        EditText address_receiver_room;
        Button address_setdefault_bt;
        Button address_edit_bt;
        Button address_delete_bt;

        public CusViewHolder(View view) {
            super(view);
            address_receiver_name = (EditText) view.findViewById(R.id.address_receiver_name);
            address_receiver_phone = (EditText) view.findViewById(R.id.address_receiver_phone);
            address_receiver_community = (TextView) view.findViewById(R.id.address_receiver_community);
            address_receiver_room = (EditText) view.findViewById(R.id.address_receiver_room);
            address_setdefault_bt = (Button) view.findViewById(R.id.address_setdefault_bt);
            address_edit_bt = (Button) view.findViewById(R.id.address_edit_bt);
            address_delete_bt = (Button) view.findViewById(R.id.address_delete_bt);
        }
    }
}
