/*
 * Binds cursor rows of cached families to list items. Each row's JSON column is parsed into a
 * FamilyDTO, whose address and membership status fill the item, and six option views send that
 * family with an option code to the AddressHandler. getItem also returns the parsed family, not
 * the cursor.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;

/**
 * The cached families (EntityCache rows): each row shows the address and its status, and hands
 * its actions to the AddressHandler with the row's FamilyDTO.
 */
public class AddressAdapter extends CursorAdapter {

    /**
     * OPTION_VIEWS and OPTIONS are parallel arrays: the view at index i sends the code at index i.
     * Both must keep the same length and order.
     */
    private static final int[] OPTION_VIEWS = {R.id.tv_option_verify, R.id.tv_option_members, R.id.tv_option_qr,
            R.id.tv_option_modify, R.id.tv_option_report, R.id.tv_option_delete};
    private static final int[] OPTIONS = {AllAddressFragment.OPTION_VERIFY, AllAddressFragment.OPTION_MEMBERS,
            AllAddressFragment.OPTION_QR, AllAddressFragment.OPTION_MODIFIED, AllAddressFragment.OPTION_REPORT,
            AllAddressFragment.OPTION_DELETE};

    private final AllAddressFragment.AddressHandler mHandler;

    public AddressAdapter(Context context, AllAddressFragment.AddressHandler handler) {
        // The adapter starts with no cursor and with flags 0, so it registers no content observer
        // of its own.
        super(context, null, 0);
        mHandler = handler;
    }

    /** The row's family, not the cursor. */
    @Override
    public Object getItem(int position) {
        // super.getItem moves the cursor to the position, and returns null when there is no valid
        // data.
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : toFamily(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_address, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final FamilyDTO family = toFamily(cursor);
        ((TextView) view.findViewById(R.id.tv_address)).setText(family.getAddress());
        ((TextView) view.findViewById(R.id.tv_status)).setText(getStatusText(family.getMembershipStatus()));
        // Listeners are set again on every bind, so a recycled view acts on the row it now shows.
        for (int i = 0; i < OPTION_VIEWS.length; i++) {
            final int option = OPTIONS[i];
            view.findViewById(OPTION_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.onAddressOption(family, option);
                }
            });
        }
    }

    private static FamilyDTO toFamily(Cursor cursor) {
        // The row's JSON is parsed again on every bind and on every getItem call.
        return GsonHelper.fromJson(cursor.getString(EntityCache._JSON), FamilyDTO.class);
    }

    /**
     * An active code gives address_status_active, and either waiting code gives
     * address_status_waiting. Any other code, or one that fromCode maps to null, gives
     * address_status_inactive.
     */
    private static int getStatusText(Byte status) {
        GroupMemberStatus memberStatus = GroupMemberStatus.fromCode(status);
        if (memberStatus == null) {
            return R.string.address_status_inactive;
        }
        switch (memberStatus) {
            case ACTIVE:
                return R.string.address_status_active;
            case WAITING_FOR_APPROVAL:
            case WAITING_FOR_ACCEPTANCE:
                return R.string.address_status_waiting;
            default:
                return R.string.address_status_inactive;
        }
    }
}
