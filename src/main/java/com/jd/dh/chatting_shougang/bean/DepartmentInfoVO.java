/*
 * Builds a two-level department tree for selection from a DepartmentHitDTOEntity and marks the hit
 * main and sub department as selected. Both constructors are private, so parse is the only way to
 * create instances. Main and sub selection are decided independently.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室信息
 */

public class DepartmentInfoVO {
    public String deptId;
    public String deptName;
    public List<DepartmentInfoVO> subDeptList;

    /**
     * Set only by parse, by exact id match against the hit id.
     */
    public boolean selected = false;

    /**
     * Leaf constructor: children stay null, as parse uses it for sub departments.
     */
    private DepartmentInfoVO(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.subDeptList = null;
    }

    private DepartmentInfoVO(String deptId, String deptName, List<DepartmentInfoVO> subList) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.subDeptList = subList;
    }

    /**
     * 使用服务器返回数据情况，MainDeptId，SubDetpId
     *
     * @param entity         数据entity
     * @param mainDeptIdHit  医生命中主科室
     * @param subDeptIdHit   医生命中子科室
     * @return 选中的主科室
     */
    public static DepartmentInfoVO parse(DepartmentHitDTOEntity entity, String mainDeptIdHit, String subDeptIdHit) {
        // Preconditions: entity.subDepartList must be non-null and every thirdDepartId non-null,
        // because the loop and the equals calls dereference them.
        List<DepartmentInfoVO> subList = new ArrayList<>();
        // Only direct children are copied; each copy gets a null subDeptList even when the source
        // child has its own children.
        for (DepartmentHitDTOEntity departmentHitDTOEntity : entity.subDepartList) {
            DepartmentInfoVO o = new DepartmentInfoVO(departmentHitDTOEntity.thirdDepartId, departmentHitDTOEntity.thirdDepartName);
            // A null hit id matches nothing; for example, with subDeptIdHit "12" only the child
            // whose id is "12" is marked, and duplicate ids would all be marked.
            o.selected = departmentHitDTOEntity.thirdDepartId.equals(subDeptIdHit);//子科室选中情况
            subList.add(o);
        }

        // The main entry is marked by its own id, even when no child matched.
        DepartmentInfoVO mainDept = new DepartmentInfoVO(entity.thirdDepartId, entity.thirdDepartName, subList);
        mainDept.selected = entity.thirdDepartId.equals(mainDeptIdHit);//主科室选中情况

        return mainDept;
    }
}
