/*
 * Holds the installer form values, each of which must be non-null under Bean Validation. It also
 * turns the database address, port and name into a MySQL JDBC URL by way of DbInitializer.
 */
package com.fenlavik.install.model;

import com.fenlavik.install.util.DbInitializer;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class InstallModel implements Serializable {

    private static final long serialVersionUID = 1L;
    @NotNull(message = "服务端口不能为空")
    private Integer serverPort;

    @NotNull(message = "数据库地址不能为空")
    private String dbAddress;

    @NotNull(message = "数据库名称不能为空")
    private String dbName;

    @NotNull(message = "数据库表前缀不能为空")
    private String tablePrefix;

    @NotNull(message = "数据库账号不能为空")
    private String dbAccount;

    @NotNull(message = "数据库密码不能为空")
    private String dbPassword;

    @NotNull(message = "数据库端口不能为空")
    private String dbPort;

    @NotNull(message = "管理员账号不能为空")
    private String account;

    @NotNull(message = "管理员邮箱不能为空")
    private String mail;

    @NotNull(message = "管理员密码不能为空")
    private String password;

    /**
     * The URL is rebuilt from the current fields on each call, so it throws
     * IllegalArgumentException if any of the three parts holds a rejected character.
     */
    public String getDbUrl(){
       return DbInitializer.buildDbUrl(this.dbAddress,this.dbPort,this.dbName);
    }
}
