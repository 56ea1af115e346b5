/*
 * Adapter for an expandable list of packs. Each pack row uses a PackViewHolder, each child lesson
 * a PackLessonViewHolder and the header a BizHeaderViewHolder, each inflated from its own layout
 * without being attached. The single-letter overrides only delegate: d, e and f go to the create
 * methods, and the a overloads go to the bind methods. Before a pack is bound it is given its
 * index and the pack count. A child is bound together with the pack found to contain it.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordezo.http.entity.biz.BizPackListEntity;
import com.tordezo.tool.R;

import java.util.List;

/**
 * BIZ Home 列表
 */

public class BizHomeAdapter extends com.b.a.a.a {
    private static final String TAG = "BizHome";

    private LayoutInflater inflater;

    public BizHomeAdapter(Context context, @NonNull List<? extends com.b.a.b.b> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    public PackViewHolder createPackHolder(ViewGroup parent) {
        return new PackViewHolder(inflater.inflate(R.layout.layout_biz_pack_list, parent, false));
    }

    public PackLessonViewHolder createItemHolder(ViewGroup parent) {
        return new PackLessonViewHolder(inflater.inflate(R.layout.layout_item_biz_pack_list, parent, false));
    }

    public BizHeaderViewHolder createHeaderHolder(ViewGroup parent) {
        return new BizHeaderViewHolder(inflater.inflate(R.layout.layout_header_biz_unit_lesson_list, parent, false));
    }

    public void bindPackHolder(PackViewHolder holder, int flatPosition, com.b.a.b.b expandableGroup) {
        BizPackListEntity.BizPack bizPack = (BizPackListEntity.BizPack) expandableGroup;
        // indexOf returns -1 if the pack is not in b(). For the second of three packs, index
        // becomes 1 and packCount 3.
        bizPack.index = b().indexOf(bizPack);
        bizPack.packCount = b().size();
        holder.bindPack(bizPack, flatPosition);
    }

    public void bindPackItem(PackLessonViewHolder holder, int flatPosition, Object child) {
        BizPackListEntity.BizPackItem packItem = (BizPackListEntity.BizPackItem) child;
        BizPackListEntity.BizPack pack = findPackOf(packItem);
        holder.bindItem(pack, packItem, flatPosition);
    }

    /**
     * Linear scan that returns the first group whose child list holds an equal item. It returns
     * null when the item is null or no group holds it, and bindItem then receives a null pack.
     * Every child bind walks every group.
     */
    private BizPackListEntity.BizPack findPackOf(BizPackListEntity.BizPackItem bizPackItem) {
        if (bizPackItem != null) {
            for (com.b.a.b.b expandableGroup : b()) {
                int i = expandableGroup.getChildItemList().indexOf(bizPackItem);
                if ( i >= 0) {
                    return (BizPackListEntity.BizPack) expandableGroup;
                }
            }
        }
        return null;
    }

    @Override
    public void a(com.b.a.c.b holder, int flatPosition, Object child) {
        // The cast holds because e creates only PackLessonViewHolder instances.
        bindPackItem((PackLessonViewHolder) holder, flatPosition, child);
    }

    @Override
    public void a(com.b.a.c.d holder, int flatPosition, com.b.a.b.b expandableGroup) {
        // The cast holds because f creates only PackViewHolder instances.
        bindPackHolder((PackViewHolder) holder, flatPosition, expandableGroup);
    }

    @Override
    public com.b.a.c.c d(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    @Override
    public void a(com.b.a.c.c holder, int flatPosition, Object expandableGroup) {
    }

    @Override
    public com.b.a.c.b e(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    public com.b.a.c.d f(ViewGroup parent) {
        return createPackHolder(parent);
    }
}
