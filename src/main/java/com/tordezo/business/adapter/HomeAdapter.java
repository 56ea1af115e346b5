/*
 * Fills a list of units, their lessons and a header by overriding methods of com.b.a.a.a. The
 * overrides f, e and d inflate three row layouts into UnitViewHolder, LessonHolder and
 * BizHeaderViewHolder, and the a overloads that take a holder cast it and bind it. Unit data
 * stored in field e supplies the studentCombosId, the free-try flag and the current unit and
 * lesson numbers, which are written onto each unit or lesson just before it is bound. findUnit
 * searches the list from b() for the unit holding a lesson, so the lesson row knows its unit.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordezo.http.entity.biz.BizLessonListEntity;
import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;

import java.util.List;

public class HomeAdapter extends com.b.a.a.a {
    private static final String TAG = "BizHome";
    /**
     * Created once from the constructor's context and shared by all three holder factories.
     */
    private LayoutInflater inflater;

    public HomeAdapter(Context context, BizUnitListEntity.Data unitData, List<? extends com.b.a.b.b> children) {
        super(unitData, children);
        inflater = LayoutInflater.from(context);
    }

    /**
     * The first header data: the header row appears at position 0.
     */
    public void setUnitData(BizUnitListEntity.Data data) {
        e = data;
        notifyItemInserted(0);
    }

    /**
     * New header data replaces the old, and the header row is bound again.
     */
    public void updateUnitData(BizUnitListEntity.Data data) {
        e = data;
        notifyItemChanged(0);
    }

    @Override
    public com.b.a.c.d f(ViewGroup viewGroup) {
        return createUnitHolder(viewGroup);
    }

    public UnitViewHolder createUnitHolder(ViewGroup viewGroup) {
        return new UnitViewHolder(inflater.inflate(R.layout.layout_biz_unit_item, viewGroup, false));
    }

    @Override
    public com.b.a.c.b e(ViewGroup viewGroup) {
        return createLessonHolder(viewGroup);
    }

    public LessonHolder createLessonHolder(ViewGroup viewGroup) {
        return new LessonHolder(inflater.inflate(R.layout.layout_biz_lesson_item, viewGroup, false));
    }

    @Override
    public com.b.a.c.c d(ViewGroup viewGroup) {
        return createHeaderHolder(viewGroup);
    }

    public BizHeaderViewHolder createHeaderHolder(ViewGroup viewGroup) {
        return new BizHeaderViewHolder(inflater.inflate(R.layout.layout_header_biz_unit_lesson_list, viewGroup, false));
    }

    @Override
    public void a(com.b.a.c.d viewHolder, int unitPosition, com.b.a.b.b data) {
        bindUnit((UnitViewHolder) viewHolder, unitPosition, data);
    }

    public void bindUnit(UnitViewHolder unitViewHolder, int unitPosition, com.b.a.b.b data) {
        BizUnitListEntity.UnitEntity unit = (BizUnitListEntity.UnitEntity) data;
        // Written onto the unit on every bind, so the holder sees the studentCombosId from the
        // latest e even if it changed after the units were loaded.
        unit.studentCombosId = getStudentCombosId();
        unitViewHolder.bindUnit(unit, unitPosition, (BizUnitListEntity.Data) e);
    }


    @Override
    public void a(com.b.a.c.b viewHolder, int position, Object data) {
        bindLesson((LessonHolder) viewHolder, position, data);
    }

    public void bindLesson(LessonHolder holder, int childPosition, Object data) {
        BizLessonListEntity.Lesson lesson = (BizLessonListEntity.Lesson) data;
        // Both flags are recomputed on each bind and stored on the lesson itself;
        // LessonHolder.bind reads isCurrentLesson from the lesson rather than taking it as an
        // argument.
        lesson.isCurrentLesson = isCurrentLesson(lesson);
        lesson.freeTry = isFreeTry();
        // findUnit can return null when no unit lists this lesson, and LessonHolder.bind and its
        // click handling both accept a null unit.
        holder.bind(((BizUnitListEntity.Data) e).studentCombosId, findUnit(lesson), lesson, childPosition);
    }

    @Override
    public void a(com.b.a.c.c holder, int position, Object data) {
        bindHeader((BizHeaderViewHolder) holder, position, data);
    }

    public void bindHeader(BizHeaderViewHolder bizHeaderViewHolder, int groupPosition, Object data) {
        bizHeaderViewHolder.bindData((BizUnitListEntity.Data) data, groupPosition);
    }

    /**
     * Linear scan that returns the first unit whose lesson list contains the lesson by equals,
     * stamping it with the current studentCombosId; gives null for a null lesson, a null list from
     * b(), or no match.
     */
    private BizUnitListEntity.UnitEntity findUnit(BizLessonListEntity.Lesson lesson) {
        if (lesson == null) return null;
        List unitEntities = b();
        if (unitEntities == null) unitEntities = null;
        if (unitEntities != null) {
            for (Object item : unitEntities) {
                BizUnitListEntity.UnitEntity u = (BizUnitListEntity.UnitEntity) item;
                if (u != null && u.getLessonList() != null && u.getLessonList().contains(lesson)) {
                    u.studentCombosId = getStudentCombosId();
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to 0 when e is unset or is not unit data; isFreeTry uses the same guard and falls
     * back to false.
     */
    private int getStudentCombosId() {
        if (e == null || !(e instanceof BizUnitListEntity.Data)) {
            return 0;
        }
        return ((BizUnitListEntity.Data) e).studentCombosId;
    }

    private boolean isFreeTry() {
        if (e == null || !(e instanceof BizUnitListEntity.Data)) {
            return false;
        }
        // Only the value 1 counts as free try; 0 or any other value gives false.
        return ((BizUnitListEntity.Data) e).freeTry == 1;
    }

    /**
     * True only when the unit data is paid and the lesson is the one at the current unit and
     * lesson numbers; a missing list, lesson or unit data gives false.
     */
    private boolean isCurrentLesson(BizLessonListEntity.Lesson lesson) {
        List unitEntities = b();
        if (unitEntities == null) unitEntities = null;
        if (unitEntities == null || lesson == null) return false;
        if (e == null || !(e instanceof BizUnitListEntity.Data)) {
            return false;
        }
        BizUnitListEntity.Data unitListData = (BizUnitListEntity.Data) e;
        if (!unitListData.isPaid()) {
            return false;
        }
        // curUnit and curLesson are read as 1-based with 0 also meaning the first: curUnit 3 picks
        // index 2, while curUnit 0 and 1 both pick index 0.
        int curUnit = unitListData.curUnit == 0 ? 0 : unitListData.curUnit - 1;
        BizUnitListEntity.UnitEntity currentUnit = (BizUnitListEntity.UnitEntity) unitEntities.get(curUnit);
        if (currentUnit != null
                && currentUnit.getLessonList() != null
                && !currentUnit.getLessonList().isEmpty()) {
            int curLesson = unitListData.curLesson == 0 ? 0 : unitListData.curLesson - 1;
            BizLessonListEntity.Lesson currentLesson = currentUnit.getLessonList().get(curLesson);
            // Identity is checked first, then equals, so the lesson matches whether it is the same
            // object or an equal copy.
            return currentLesson == lesson || lesson.equals(currentLesson);
        }

        return false;
    }

    @Override
    public void a(int groupPosition) {
        // d and h are called on every index except groupPosition, then super.a gets groupPosition
        // itself; with three entries in b() and groupPosition 1, indexes 0 and 2 are processed.
        for (int i = 0; i < b().size(); i++) {
            if (groupPosition != i) {
                d(i);//闭合其他组
                h(i);
            }

        }
        super.a(groupPosition);
    }


    @Override
    public void b(int groupPosition) {
        super.b(groupPosition);
    }

}
