-- 管理员表
DROP TABLE IF EXISTS `${tablePrefix}user`;
CREATE TABLE `${tablePrefix}user` (
  `id` BIGINT NOT NULL AUTO_INCREMENT COMMENT '主键',
  `account` VARCHAR(64) NOT NULL COMMENT '账号',
  `mail` VARCHAR(128) NOT NULL COMMENT '邮箱',
  `password` VARCHAR(128) NOT NULL COMMENT '密码',
  `create_time` DATETIME NOT NULL COMMENT '创建时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='管理员';
