/* Stand-in for the HappyHour channel SDK (com.happyhour.mobilesdk): the order handed to API.twPay. */
package com.happyhour.mobilesdk.net.model;

public class HhPayParams {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String cpOrderId;
    private String ext1;
    private String ext2;
    private String ext3;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getExt1() { return ext1; }
    public void setExt1(String ext1) { this.ext1 = ext1; }
    public String getExt2() { return ext2; }
    public void setExt2(String ext2) { this.ext2 = ext2; }
    public String getExt3() { return ext3; }
    public void setExt3(String ext3) { this.ext3 = ext3; }
}
