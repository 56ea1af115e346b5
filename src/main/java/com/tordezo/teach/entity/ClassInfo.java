package com.tordezo.teach.entity;

import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.tool.entity.SoundFile;

import java.util.ArrayList;

/**
 * The class the classroom screen runs: built by TeachingPresenter from either class info reply.
 * teacherId is the server id of the teacher, teacherIdentify the teacher's IM/AV identifier.
 * nickname and avatar are the signed-in user's.
 */
public class ClassInfo {
    public String classId;
    public String lessonName;
    public String teacherId;
    public String teacherIdentify;
    public String teacherName;
    public String teacherAvatar;
    public String materialUrl;
    public String roomId;
    public String nickname;
    public String avatar;
    public int heartBeatDuration;
    public ArrayList<SoundFile> soundFiles;
    public ArrayList<MemberInfo> students;
}
