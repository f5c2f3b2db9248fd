package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.SpecialStage;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserStatus;

import java.util.List;

public class ChallengeResult {
    public UserStatus userStatus;
    public List<Stage> stageList;
    public List<SpecialStage> specialStages;
    //-1:没有要显示的特别阶段
    public int targetSpecialStageId;
    public List<Challenge> recommendChallengeList;
    public List<Campaign> campaigns;
}
