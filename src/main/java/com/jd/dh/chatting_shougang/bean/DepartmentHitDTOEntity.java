/*
 * Department node with id, name, level and an optional list of child nodes of the same type.
 * DepartmentInfoVO.parse turns one such node and its direct children into a selectable tree.
 */
package com.jd.dh.chatting_shougang.bean;

import java.io.Serializable;
import java.util.List;

public class DepartmentHitDTOEntity implements Serializable {
    /**
     * 科室id
     */
    public String thirdDepartId;

    /**科室名称*/
    public String thirdDepartName;

    /**
     * Children use the same type, so the structure can nest; parse reads only the first level.
     */
    public List<DepartmentHitDTOEntity> subDepartList;

    public int departLevel;

    /**
     * Builds a node with name, id and level only; subDepartList stays null, so passing such a node
     * to DepartmentInfoVO.parse fails in its for-each loop.
     */
    public static DepartmentHitDTOEntity createDepartmentEntity(String
                                                                        thirdDepartName, String thirdDepartId, int departLevel) {
        DepartmentHitDTOEntity departmentHitDTOEntity = new DepartmentHitDTOEntity();
        departmentHitDTOEntity.thirdDepartId = thirdDepartId;
        departmentHitDTOEntity.thirdDepartName = thirdDepartName;
        departmentHitDTOEntity.departLevel = departLevel;
        return departmentHitDTOEntity;
    }
}
