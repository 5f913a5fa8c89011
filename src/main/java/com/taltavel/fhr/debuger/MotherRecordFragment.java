/*
 * Fragment that shows the logged-in mother's profile as one formatted text. The text is refilled
 * from the login singleton on every resume, so values changed elsewhere appear when the user comes
 * back.
 */
package com.taltavel.fhr.debuger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dasiku.yibeinuo.R;
import com.taltavel.app.model.LoginManager;
import com.taltavel.model.MotherInfo;

/**
 * 孕妈档案：姓名、年龄、孕周、租赁剩余天数和医生判读剩余次数
 */
public class MotherRecordFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mother_record, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MotherInfo mother = LoginManager.getInstance().mMotherInfo;
        TextView text = requireView().findViewById(R.id.tv_mother_record);
        // Without a profile a fixed placeholder string is shown and nothing else is read.
        if (mother == null) {
            text.setText(R.string.mother_record_empty);
            return;
        }
        // Arguments fill the format in the order name, age, week, rental days, credits; "-1"
        // credits read as unlimited.
        text.setText(getString(R.string.mother_record_s, mother.realName, mother.age, mother.gravidaWeek, mother.usableDay,
                "-1".equals(mother.usableCount) ? "不限" : mother.usableCount));
    }
}
