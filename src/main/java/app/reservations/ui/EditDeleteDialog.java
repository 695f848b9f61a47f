/*
 * Shows a small themed dialog offering edit, delete and cancel for one item, and reports the
 * choice through a Handler.Callback instead of a return value. showEditDeleteDialog builds the
 * dialog and wires each button. The edit and delete buttons both go through sendDialogResult,
 * which posts a Message and closes the dialog; cancel only closes it. The receiver tells edit from
 * delete by the clicked view's id in arg1.
 */
package app.reservations.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import gmin.app.reservations.hr3.free.R;

import app.reservations.dialog.ThemedDialog;

public class EditDeleteDialog 
{

    public static boolean sendDialogResult(View v, Dialog dialog, Handler.Callback onDeleteEditInterface,
                                           long id, int purpose)
    {
        // The Handler is bound to the calling thread's Looper, so the callback runs later on that
        // thread, after dismiss below has already been called.
        Handler handler = new Handler(onDeleteEditInterface);
        Message message = new Message();
        // arg1 carries the clicked button's view id, arg2 the caller's purpose code, and obj the
        // item id boxed as a Long.
        message.arg1 = v.getId();
        message.arg2 = purpose;
        message.obj = id;
        handler.sendMessage(message);

        dialog.dismiss();
        return false;
    }


	public static void showEditDeleteDialog(final long id, final int purpose, final View v, String displayString,
                                            final Handler.Callback onDeleteEditInterface)
	{
    	Context _context = v.getContext();

        final ThemedDialog dialog = new ThemedDialog(_context, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.edit_delete_dialog);

        dialog.setTitle(displayString);
        ThemeUtils.setDialogTitleStyle(dialog);

        dialog.setCancelable(true);

        // Purpose 4 hides this separator and, further down, the edit button, so only delete and
        // cancel remain.
        if(purpose==4)
            dialog.findViewById(R.id.top_sep_ln).setVisibility(View.GONE);

        View btn = dialog.findViewById(R.id.edit_btn);
        btn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {		
				// Here v is the clicked button rather than the view passed to
				// showEditDeleteDialog, so arg1 identifies the edit button and the receiver can
				// tell it from delete.
				sendDialogResult(v, dialog, onDeleteEditInterface, id, purpose);

            }
        });
        
        btn = dialog.findViewById(R.id.delete_btn);
        btn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {		
                sendDialogResult(v, dialog, onDeleteEditInterface, id, purpose);
            }
        });
        
        ImageButton ibtn = (ImageButton) dialog.findViewById(R.id.cancel_btn);
        ibtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {		            
                dialog.dismiss();
            }
        });

        if(purpose==4)
            dialog.findViewById(R.id.edit_btn).setVisibility(View.GONE);

	    dialog.show();
	}
	
}
