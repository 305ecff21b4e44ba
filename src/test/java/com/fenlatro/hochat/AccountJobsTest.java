package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;

import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.Test;

public class AccountJobsTest extends AppTest {

    @Test
    public void autoLoginOpensMain() {
        String id = savedLogin("Auto");
        MainActivity main = launchToMain();
        assertEquals(id, SPUtils.get(Constant.u_id, ""));
        assertEquals(id, SPUtils.get(Constant.imid, ""));
        main.findViewById(R.id.main_tabs);
    }
}
