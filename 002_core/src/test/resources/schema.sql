create table if not exists note (id varchar(36) primary key, title varchar(64));
