/*
 * Shows a full-width, bottom-anchored dialog that hosts a DepartmentChooseFragment and passes the
 * first and second department ids picked there on to the caller's Callback. The Builder looks in
 * the given FragmentManager for a dialog already added under FRAGMENT_TAG and reuses it, or else
 * makes a new one. It marks the dialog non-cancelable and stores the manager so show() can add the
 * dialog. Default ids and the callback must be set before onViewCreated, because the chooser is
 * built there from the values the fields hold at that moment. setState forwards to that chooser,
 * so it needs the view to exist.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jd.dh.R;

/**
 * 转科Dialog
 */
public class DiagTransferDialog extends DialogFragment {

    private Callback callback;
    private static final String FRAGMENT_TAG = "DiagTransferDialog";
    private FragmentManager manager;
    private String defFirstDeptId;
    private String defSecondDeptId;
    private DepartmentChooseFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, so this runs
        // before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        return inflater.inflate(R.layout.chatting_dialog_diag_transfer, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnDismiss).setOnClickListener(v -> {
            dismiss();
        });

        // The callback field is read only when a department is picked, so a callback set after the
        // view is built is still used.
        fragment = DepartmentChooseFragment.newInstance(defFirstDeptId, defSecondDeptId, new DepartmentChooseFragment.Callback() {
            @Override
            public void onDeptSelected(String firstId, String secondId) {
                callback.onDepartmentSelected(firstId, secondId);
            }
        });

        // Using the child fragment manager ties the chooser's lifetime to this dialog. replace
        // drops the chooser that a recreated dialog restores, so only this one is shown.
        getChildFragmentManager().beginTransaction().replace(R.id.placeholder,
            fragment,
            DepartmentChooseFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The width and the transparent window background are applied in onStart, once the
            // dialog window exists, so the layout's own background spans the full screen width.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        // Without a manager this silently does nothing. The Builder always sets one. A dialog that
        // is already added (the Builder reuses it) stays as it is.
        if (manager == null || isAdded()) return;
        show(manager, FRAGMENT_TAG);
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setDefaultDeptIds(String defFirstDeptId, String defSecondDeptId) {
        this.defFirstDeptId = defFirstDeptId;
        this.defSecondDeptId = defSecondDeptId;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 转科状态，仅处理 1、2、3。
     */
    public void setState(int state) {
        switch (state) {
            case 1:
            case 2:
            case 3:
                // fragment is assigned only in onViewCreated, so this call must come after the
                // dialog's view has been created.
                fragment.setState(state);
                break;
            default:
        }
    }

    public interface Callback {
        void onDepartmentSelected(String firstDeptId, String secondDeptId);
    }

    /**
     * Setters on a reused dialog overwrite its stored default ids and callback, so one dialog per
     * manager serves each new Builder.
     */
    public static class Builder {
        private DiagTransferDialog dialog;

        public Builder(FragmentManager manager) {
            dialog = (DiagTransferDialog) manager.findFragmentByTag(FRAGMENT_TAG);
            if (dialog == null) {
                dialog = new DiagTransferDialog();
            }
            // With the dialog marked non-cancelable, the btnDismiss click handler calls dismiss()
            // to close it.
            dialog.setCancelable(false);
            dialog.setManager(manager);
        }

        public Builder setDefaultDeptIds(String firstDeptId, String secondDeptId) {
            dialog.setDefaultDeptIds(firstDeptId, secondDeptId);
            return this;
        }

        public Builder setCallback(Callback callback) {
            dialog.setCallback(callback);
            return this;
        }

        public DiagTransferDialog create() {
            return dialog;
        }
    }
}
