-- The sample database for sample.form: run with Derby's ij from the project folder (see README.md).
connect 'jdbc:derby:sampledb;create=true';
create table APP.DEPT (DEPTNO char(3) not null primary key, DEPTNAME varchar(30) not null,
	BUDGET decimal(9,2), STARTED date, DOCTYPE varchar(10), NOTES clob(1M), LOGO blob(1M));
create table APP.EMP (EMPNO integer not null primary key, NAME varchar(30),
	DEPTNO char(3) references APP.DEPT(DEPTNO));
insert into APP.DEPT values ('A00', 'Administration', 50000.00, '2019-03-01', 'txt',
	cast('Runs the office.' as clob), cast(X'47494638396101000100800000FFFFFF00000021F90401000000002C00000000010001000002024401003B' as blob));
insert into APP.DEPT values ('B01', 'Sales', null, '2020-07-15', 'txt', cast('Sells.' as clob), null);
insert into APP.DEPT values ('C01', 'Research', 120000.50, null, null, null, null);
insert into APP.EMP values (10, 'Ann', 'A00'), (20, 'Bob', 'A00'), (30, 'Cid', 'B01'), (40, null, null);
exit;
